/*
 * Holds the criteria for searching rule definitions: rule types, a content type id, a quick
 * filter, criticality and assignee lists, the definition state, and flags for disabled rules,
 * enabled rules and latest versions. Setters store values exactly as given and getters hand them
 * back. TBRuleDefinitionCache.loadCache reuses one instance, setting draft state with disabled
 * rules included and then switching the state to published. clone builds a new instance of the
 * runtime class reflectively and delegates the copying to copyTo in BaseFindOptionsImpl.
 */
package com.ibm.openpages.api.service.local.rule;

import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.TBRuleDefinitionState;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TBRuleDefinitionFindOptionsImpl extends BaseFindOptionsImpl implements ITBRuleDefinitionFindOptions, Cloneable, Serializable {

    private static final long serialVersionUID = -1558584256223235085L;

    private List<TBRuleDefinitionType> ruleTypes;

    private String contentTypeId;

    private String quickFilter;

    private List<String> criticality;

    private List<String> assignee;


    /**
     * Defaults to published, so a caller that never sets a state searches published definitions
     * only.
     */
    protected TBRuleDefinitionState ruleDefinitionState = TBRuleDefinitionState.published;

    /**
     * Disabled rules are left out unless a caller sets this flag.
     */
    protected boolean includeDisabledRules = false;

    /**
     * Enabled rules are included by default; the getter boxes this value into a Boolean.
     */
    private boolean includeEnabledRules = true;

    protected boolean retrieveLatestVersions = false;

    /**
     * Empty override, so no attribute or sort attribute is rejected here.
     */
    @Override
    protected void validateAttribute(Object attribute, boolean isSortAttribute) {
    }

    /**
     * @see ITBRuleDefinitionFindOptions#getRuleTypes()
     */
    public List<TBRuleDefinitionType> getRuleTypes() {
        return ruleTypes;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#setRuleTypes(List)
     */
    public void setRuleTypes(List<TBRuleDefinitionType> ruleTypes) {
        // Stores the caller's list itself, so later changes to that list show through here, and
        // addRuleType appends to it.
        this.ruleTypes = ruleTypes;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#addRuleType(TBRuleDefinitionType)
     */
    public void addRuleType(TBRuleDefinitionType ruleType) {
        // A null list means no types have been set; the first addRuleType creates the list.
        if (this.ruleTypes == null)
            this.ruleTypes = new ArrayList<TBRuleDefinitionType>();
        this.ruleTypes.add(ruleType);
    }

    /**
     * @see ITBRuleDefinitionFindOptions#getContentTypeId()
     */
    public String getContentTypeId() {
        return contentTypeId;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#setContentTypeId(String)
     */
    public void setContentTypeId(String contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#getQuickFilter()
     */
    public String getQuickFilter() {
        return quickFilter;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#setQuickFilter(String)
     */
    public void setQuickFilter(String quickFilter) {
        this.quickFilter = quickFilter;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#getCriticality()
     */
    public List<String> getCriticality() {
        return this.criticality;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#setCriticality(List)
     */
    public void setCriticality(List<String> criticality) {
        this.criticality = criticality;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#getAssignee()
     */
    public List<String> getAssignee() {
        return this.assignee;
    }

    /**
     * @see ITBRuleDefinitionFindOptions#setAssignee(List)
     */
    public void setAssignee(List<String> assignee) {
        this.assignee = assignee;
    }

    /**
     * Determines if enabled rules are to be returned
     */
    public Boolean getIncludeEnabledRules() {
        return includeEnabledRules;
    }

    /**
     * Set whether enabled rules are required
     *
     * @param enabled
     */
    public void setIncludeEnabledRules(Boolean enabled) {
        // Unboxing the argument means passing null throws NullPointerException.
        this.includeEnabledRules = enabled;
    }

    /**
     * Returns Options RuleDefinition State
     * The default is to get the rules definition state as published rules.
     *
     * @return TBRuleDefinitionState
     */
    public TBRuleDefinitionState getRuleDefinitionState() {
        return ruleDefinitionState;
    }


    /**
     * Sets the rules definition state
     * Defaults to published
     *
     * @param ruleDefinitionState
     */
    public void setRuleDefinitionState(TBRuleDefinitionState ruleDefinitionState) {
        this.ruleDefinitionState = ruleDefinitionState;
    }

    /**
     * True then include disabled rules
     */
    public boolean getIncludeDisabledRules() {
        return this.includeDisabledRules;
    }

    /**
     * Sets whether disabled rules are included
     */
    public void setIncludeDisabledRules(boolean includeDisabledRules) {
        this.includeDisabledRules = includeDisabledRules;
    }

    @Override
    public boolean isRetrieveLatestVersions() {
        return retrieveLatestVersions;
    }

    @Override
    public void setRetrieveLatestVersions(boolean retrieveLatestVersions) {
        this.retrieveLatestVersions = retrieveLatestVersions;
    }

    /**
     * newInstance needs an accessible no-argument constructor on the runtime class. If that step
     * fails, the stack trace is printed and null is returned. If copyTo fails, the fresh instance
     * is returned without the copied values.
     */
    public Object clone() {
        TBRuleDefinitionFindOptionsImpl options = null;
        try {
            options = (TBRuleDefinitionFindOptionsImpl) this.getClass().newInstance();
            options = (TBRuleDefinitionFindOptionsImpl) this.copyTo(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

}
