/*
 * Holds activity-instance search settings on top of the base find options: whether to include
 * contextual attributes and due-date counts, and for the counts a grouping attribute, a date scope
 * and whether they are counted on the process. It overrides validateAttribute so that only
 * activity-instance attributes are accepted, and for sorting only sortable ones.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.common.InvalidArgumentException;

/**
 * Options when performing finds of activity instances.
 */
public class WFActivityInstanceFindOptionsImpl extends WFBaseFindOptionsImpl implements IWFActivityInstanceFindOptions {

    private static final long serialVersionUID = -962262063500853497L;
    protected boolean includeContextualAttributes = false;
    protected boolean includeDueDateCounts = false;
    protected WFConditionAttribute groupByField = null;
    /**
     * Due-date counts use a monthly scope unless setDueDateCountsScope changes it.
     */
    protected DateScope scope = DateScope.month;
    protected boolean dueDateCountOnProcess = false;

    @Override
    public void setIncludeContextualAttributes(boolean includeContextualAttributes) {
	this.includeContextualAttributes = includeContextualAttributes;
    }

    @Override
    public boolean isIncludeContextualAttributes() {
	return this.includeContextualAttributes;
    }

    @Override
    public void setIncludeDueDateCounts(boolean includeDueDateCounts) {
	this.includeDueDateCounts = includeDueDateCounts;
    }

    @Override
    public boolean isIncludeDueDateCounts() {
	return this.includeDueDateCounts;
    }

    @Override
    public void setDueDateCountsGroupByField(WFConditionAttribute groupByField) {
	this.groupByField = groupByField;
    }

    @Override
    public WFConditionAttribute getDueDateCountsGroupByField() {
	return this.groupByField;
    }

    @Override
    public void setDueDateCountsScope(DateScope scope) {
	this.scope = scope;
    }

    @Override
    public DateScope getDueDateCountsScope() {
	return this.scope;
    }

    @Override
    public void setDueDateCountsOnProcess(boolean dueDateCountsOnProcess) {
	this.dueDateCountOnProcess = dueDateCountsOnProcess;
    }

    @Override
    public boolean isDueDateCountsOnProcess() {
	return this.dueDateCountOnProcess;
    }

    @Override
    protected void validateAttribute(Object attribute, boolean isSortAttribute) {
	// The attribute is looked up by its toString name, so it may be given as a name string or as a
	// constant. A null attribute fails with code -126. An attribute that is not an
	// activity-instance attribute fails with -127 and the attribute as its argument. When used for
	// sorting it must also be sortable, else -127 again; for example, a valid but unsortable
	// filter attribute passes as a filter yet fails as a sort key.
	if (attribute == null || WFConditionAttribute.valueOf(attribute.toString()) == null) {
	    throw new InvalidArgumentException(-126);
	} else if (!WFConditionAttribute.valueOf(attribute.toString()).isWFActivityInstanceAttribute())
	    throw new InvalidArgumentException(-127, new ArgumentList(attribute));
	else if (isSortAttribute && !WFConditionAttribute.valueOf(attribute.toString()).isSortableAttribute())
	    throw new InvalidArgumentException(-127, new ArgumentList(attribute));
    }
}
