/*
 * A condition built from a list of relational conditions joined by operators that are kept as one
 * String rather than as the enum used by condition groups.
 */
package com.ibm.openpages.api.workflow;

import java.util.List;

public interface IWFAdvancedLogicConditionEval extends IWFConditionEval {
    String getLogicalOperators();

    void setLogicalOperators(String logicalOperatorType);

    List<IWFRelationalConditionEval> getConditions();

    void setConditions(List<IWFRelationalConditionEval> conditions);
}
