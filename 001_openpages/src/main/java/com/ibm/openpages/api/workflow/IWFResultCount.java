/*
 * One count from a grouped search: the count and the value and attribute it is grouped by.
 */
package com.ibm.openpages.api.workflow;

public interface IWFResultCount  {
    int getCount();

    String getGroupByValue();

    WFConditionAttribute getGroupByAttribute();
}
