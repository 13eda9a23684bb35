/*
 * Compares one attribute using an int operator, with the value given as string, int or date.
 */
package com.ibm.openpages.api.workflow;

import java.util.Date;

public interface IWFSearchSimpleCondition extends IWFSearchCondition {
    int getOperator();

    WFConditionAttribute getAttribute();

    String getStringValue();

    int getIntValue();

    Date getDateValue();
}
