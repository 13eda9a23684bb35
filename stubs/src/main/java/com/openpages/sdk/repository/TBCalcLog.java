// Stand-in for the platform's TBCalcLog: an error a calculation left on a resource or field: the calculation, the message code and its parameters.
package com.openpages.sdk.repository;

import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.sdk.common.ErrorMessageId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TBCalcLog implements Serializable {

    private final TBRuleDefinitionId calcId;
    private final ErrorMessageId errorId;
    private final List<Object> errorParams;

    public TBCalcLog(TBRuleDefinitionId calcId, ErrorMessageId errorId, List<?> errorParams) {
        this.calcId = calcId;
        this.errorId = errorId;
        this.errorParams = errorParams == null ? new ArrayList<Object>() : new ArrayList<Object>(errorParams);
    }

    public TBRuleDefinitionId getCalcId() {
        return calcId;
    }

    public ErrorMessageId getErrorId() {
        return errorId;
    }

    public List<Object> getErrorParams() {
        return errorParams;
    }
}
