/*
 * Search options for activity instances, adding to the base paging and conditions whether to load
 * contextual attributes and whether to return due-date counts. Those counts can be grouped by a
 * condition attribute, bucketed by a date scope, and taken from the process instance.
 */
package com.ibm.openpages.api.workflow;

public interface IWFActivityInstanceFindOptions extends IWFBaseFindOptions {

    /**
     * The bucket size for due-date counts; constant names are lowercase.
     */
    public static enum DateScope {
        month,
        week,
        day
    }

    public void setIncludeContextualAttributes(boolean includeAttributes);

    public boolean isIncludeContextualAttributes();

    public void setIncludeDueDateCounts(boolean includeDueDateCounts);

    public boolean isIncludeDueDateCounts();

    /**
     * The attribute whose values split the due-date counts into separate groups.
     */
    public void setDueDateCountsGroupByField(WFConditionAttribute groupByField);

    public WFConditionAttribute getDueDateCountsGroupByField();

    public void setDueDateCountsScope(DateScope scope);

    public DateScope getDueDateCountsScope();

    public void setDueDateCountsOnProcess(boolean onProcessInstance);

    public boolean isDueDateCountsOnProcess();
}
