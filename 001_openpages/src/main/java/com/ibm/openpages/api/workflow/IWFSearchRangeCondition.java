/*
 * Matches an attribute between a low and a high value.
 */
package com.ibm.openpages.api.workflow;

import com.openpages.sdk.search.Value;

public interface IWFSearchRangeCondition extends IWFSearchCondition {
    WFConditionAttribute getAttribute();

    Value getLowValue();

    Value getHighValue();
}
