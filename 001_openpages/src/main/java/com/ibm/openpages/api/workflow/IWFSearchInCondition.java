/*
 * Matches an attribute against a list of values; the three addValue overloads accept a date, int
 * or string.
 */
package com.ibm.openpages.api.workflow;

import com.openpages.sdk.search.Value;

import java.util.Date;
import java.util.List;

public interface IWFSearchInCondition extends IWFSearchCondition {
    WFConditionAttribute getAttribute();

    List<Value> getValues();

    void addValue(Date value);

    void addValue(int value);

    void addValue(String value);

}
