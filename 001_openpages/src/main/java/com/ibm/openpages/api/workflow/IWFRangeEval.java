/*
 * A switch eval with one extra flag, caseIncrease, set on the range.
 */
package com.ibm.openpages.api.workflow;

public interface IWFRangeEval extends IWFSwitchesEval {
    boolean isCaseIncrease();

    void setCaseIncrease(boolean caseIncrease);
}
