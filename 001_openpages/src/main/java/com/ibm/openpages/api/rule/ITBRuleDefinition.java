package com.ibm.openpages.api.rule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.workflow.IWFConditionEval;

import java.util.Date;
import java.util.List;

/**
 * Interface to define rules. A rule has a type, a category, a condition and a list of actions.
 */
public interface ITBRuleDefinition extends Cloneable 
{
	/**
	 * Returns the OP Id of this rule.  A null Id is for those rules that have yet to be created/saved in OpenPages.
	 * @return the OP Id of this rule
	 */
	public abstract Id getId();
	
	/**
	 * Returns the Id of the rule version this instance holds; actions keep the same split through
	 * getRuleId and getRuleVersionId.
	 */
	public Id getVersionId();
	
	/**
	 * Compare with getLatestVersionNumber to tell whether this instance holds the newest version;
	 * find options can ask for the latest versions only.
	 */
	public int getVersionNumber();
	
	public int getLatestVersionNumber();

	/**
	 * Returns the display name of this rule.
	 * @return the display name of this rule
	 */
	public String getName();

	/**
	 * Returns the description of this rule.
	 * @return the description of this rule
	 */
	public String getDescription();

	/**
	 * Sets the description of this rule
	 * @param description the description of this rule 
	 */
	public void setDescription(String description);

	/**
	 * Returns the type of this rule.
	 * @return the type of this rule
	 */
	public TBRuleDefinitionType getType();
	
	/**
	 * Sets the  type of this rule
	 * @param type the type of this rule 
	 */
	public void setType(TBRuleDefinitionType type);
	
	/**
	 * Returns the category of this rule.
	 * @return the category of this rule
	 */
	public TBRuleDefinitionCategory getCategory();
	
	/**
	 * Sets the category of this rule
	 * @param category the category of this rule 
	 */
	public void setCategory(TBRuleDefinitionCategory category);

	/**
	 * Returns the object type of this rule.
	 * @return the object type of this rule
	 */
	public String getObjectType();

	/**
	 * Sets the object type for this rule.
	 * @param objectType the object type for this rule
	 */
	public void setObjectType(String objectType);

	/**
	 * Returns the list of actions associated with this rule definition.
	 * @return the list of actions associated with this rule definition
	 */
	public List<ITBRuleAction> getActions();
	
	/**
	 * Sets/replaces the List of actions associated with this rule definition.
	 * @param actions the list of actions associated with this rule definition
	 */
	public void setActions(List<ITBRuleAction> actions);
	
	/**
	 * Returns the conditional expression needed to be true in order for the rule to trigger action
	 * @return conditional expression defining when the rule will trigger an action
	 */
	public IWFConditionEval getCondition();
        
    /**
     * Sets the conditional expression defining when the rule will trigger action
     * @param condition conditional expression defining when the rule will trigger an action
     */
    public void setCondition(IWFConditionEval condition);
	
	/**
	 * Returns whether the rule is enabled or not.
	 * @return true if enabled, false otherwise
	 */
	public boolean isEnabled();
	
	/**
	 * Sets the enabled status of this rule.
	 * @param enabled if true the rules status is set to enabled, if false the rule status is set to disabled.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Returns the date this rule was last modified.
	 * @return the date this rule was last modified
	 */
	public Date getModifiedDate();

	/**
	 * Returns the username of the last user to modify this rule.
	 * @return the username of the last user to modify this rule
	 */
	public String getModifiedBy();

	/**
	 * Returns the date this rule was created.
	 * @return the date this rule was created
	 */
	public Date getCreatedDate();

	/**
	 * Returns the username of the user that created this rule.
	 * @return the username of the user that created this rule
	 */
	public String getCreatedBy();
	
	/**
	 * Sets the current instance as read only.
	 */
	@JsonIgnore
	public void setObjectInstanceReadOnly();
	
	/**
	 * Returns the state of the current version of the rule
	 * @return rule state
     */
    public TBRuleDefinitionState getState();
    
    /**
     * Sets the state of the version held by this instance.
     */
    public void setState(TBRuleDefinitionState state);  
    
    /**
     * The state of the latest version is kept apart from getState, so both can be read from one
     * instance even when it holds an older version.
     */
    public TBRuleDefinitionState getLatestVersionState();
    
    public void setLatestVersionState(TBRuleDefinitionState latestVersionState);   
    
    /**
     * Appends one action to the existing list, where setActions replaces the whole list.
     */
    public void addAction(ITBRuleAction action);
	
	/**
	 * Reports the flag set by setObjectInstanceReadOnly.
	 */
	public boolean isObjectInstanceReadOnly();
	
	/**
	 * Narrows Object.clone to this type and makes it public, so callers need no cast; the
	 * interface extends Cloneable for this.
	 */
	public ITBRuleDefinition clone();
}
