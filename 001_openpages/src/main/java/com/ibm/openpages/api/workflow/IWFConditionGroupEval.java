/*
 * Joins nested conditions of any kind under a single logical operator, so groups can contain
 * further groups and form a tree.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.LogicalOperatorType;

import java.util.List;

public interface IWFConditionGroupEval extends IWFConditionEval {
    LogicalOperatorType getLogicalOperator();

    void setLogicalOperator(LogicalOperatorType logicalOperator);

    List<IWFConditionEval> getConditions();

    void setConditions(List<IWFConditionEval> conditions);
}
