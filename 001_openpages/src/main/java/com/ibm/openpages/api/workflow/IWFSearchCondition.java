/*
 * Base of search conditions; getType tells callers which condition subtype they hold.
 */
package com.ibm.openpages.api.workflow;

public interface IWFSearchCondition {
    WFSearchConditionType getType();
}
