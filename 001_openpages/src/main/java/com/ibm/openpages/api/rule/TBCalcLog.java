/*
 * Pairs an Id with the exception recorded for it; both fields are fixed at construction.
 */
package com.ibm.openpages.api.rule;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;

public class TBCalcLog {

    private final Id calcId;
    private final OpenPagesException log;

    /**
     * The ruleId argument is stored as calcId.
     */
    public TBCalcLog(Id ruleId, OpenPagesException log) {
        this.calcId=ruleId;
        this.log=log;
    }

    public Id getCalcId() {
        return calcId;
    }

    public OpenPagesException getLog() {
        return log;
    }

}
