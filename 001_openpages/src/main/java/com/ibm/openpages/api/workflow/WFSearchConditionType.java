/*
 * Names the search condition shapes: simple, in, range, and a group of conditions.
 */
package com.ibm.openpages.api.workflow;

public enum WFSearchConditionType {

    SimpleCondition,
    InCondition,
    RangeCondition,
    ConditionGroup

}
