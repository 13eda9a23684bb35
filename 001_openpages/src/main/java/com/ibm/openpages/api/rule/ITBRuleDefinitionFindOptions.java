package com.ibm.openpages.api.rule;

import java.util.List;

/**
 * Interface for objects that hold all of the parameters that can refine rule definition searches
 *
 * For inherited methods - refer to {@link com.ibm.openpages.api.rule.IBaseFindOptions}
 */
public interface ITBRuleDefinitionFindOptions extends IBaseFindOptions
{
	/**
	 * Returns the types of rule definitions to be returned
	 * e.g. Calculation, Standard, etc.
	 *              
	 * @return the ruleTypes value
	 */
    public List<TBRuleDefinitionType> getRuleTypes();

    /**
	 * If not null, indicates the types of rule definitions to be returned - e.g. Calculation, Standard.
	 *              
	 * @param ruleTypes the rule types
	 */
    public void setRuleTypes(List<TBRuleDefinitionType> ruleTypes);
    
    /**
     * Adds a TBRuleDefinitionType to the collection of rule types used for filtering - e.g. Calculation, Standard.
     *              
     * @param ruleType the rule type
     */
    public void addRuleType(TBRuleDefinitionType ruleType);

	/**
	 * If not null, this indicates the content type ID of rules to be returned.
	 * @return the contentTypeId value
	 */
	public String getContentTypeId();

	/**
	 * If not null, this indicates the content type ID of rules to be returned.
	 * @param contentTypeId the content type ID
	 */
	public void setContentTypeId(String contentTypeId);
	
	/**
	 * If not null, this indicates the quick filter to apply to the query.
	 * @return the quickFilter value
	 */
	public String getQuickFilter();

	/**
	 * If not null, this indicates the quick filter to apply to the query.
	 * @param quickFilter the quick filter
	 */
	public void setQuickFilter(String quickFilter);

	/**
	 * If not null, this filters the results by the user selected criticality options.
	 * @return the criticality values
	 */
	public List<String> getCriticality();

	/**
	 * If not null, this filters the results by the user selected criticality options.
	 * @param criticality the criticality values
	 */
	public void setCriticality(List<String> criticality);

	/**
	 * If not null, this filters the results by the user selected assignee options
	 * @return the assignee values
	 */
	public List<String> getAssignee();

	/**
	 * If not null, this filters the results by the user selected assignee options
	 * @param assignee the assignee values
	 */
	public void setAssignee(List<String> assignee);	
	
	/**
	 * Returns whether enabled rules are included in the result set.
	 * @return includeEnabledRules
	 */
	public Boolean getIncludeEnabledRules();
	
	/**
	 * Sets whether enabled rules will be included in the result set.
	 * @param includeEnabledRules
	 */
	public void setIncludeEnabledRules(Boolean includeEnabledRules);
	
	
	/**
	 * If not null, indicates the state of rule definitions to be returned - e.g. draft, published.
	 * @return the TBRuleDefinitionState value
	 */
	public TBRuleDefinitionState getRuleDefinitionState();
	
	/**
	 * Sets the state of rule definitions to be returned.
	 * @param state the rule definition state
	 */
	public void setRuleDefinitionState(TBRuleDefinitionState state);
	
	
	
	/** Returns whether disabled rules are included in the result set or not.
	 * @return includeDisabledRules
	 */
	public boolean getIncludeDisabledRules();

	/** Sets whether disabled rules will be included in the result set.
	 * @param includeDisabledRules
	 */
	public void setIncludeDisabledRules(boolean includeDisabledRules);


	/**
	 * Returns true if the latest versions of the TBRuleDefinitions are to be retrieved
	 * @return retrieveLatestVersions
	 */
	public boolean isRetrieveLatestVersions();

	/**
	 * Set to true if you wish to get the latest versions of the TBRuleDefinitions
	 * @param retrieveLatestVersions
	 */
	public void setRetrieveLatestVersions(boolean retrieveLatestVersions);
}
