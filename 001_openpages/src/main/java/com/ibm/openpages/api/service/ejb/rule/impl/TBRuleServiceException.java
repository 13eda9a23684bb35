/*
 * Exception for rule service errors. It resolves its message from an error message id and carries
 * a workflow condition report.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.ibm.openpages.api.workflow.WFConditionReport;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class TBRuleServiceException extends OpenpagesException {
	
	private static final long serialVersionUID = -3618265719657404317L;

    /**
     * Every constructor starts this as an empty report. Callers such as the object mapper may
     * replace it with a populated one.
     */
    private WFConditionReport conditionReport;

	public WFConditionReport getConditionReport() {
        return this.conditionReport;
    }
	
	public void setConditionReport(WFConditionReport conditionReport) {
		this.conditionReport = conditionReport;
	}
	
	public TBRuleServiceException(Throwable originalCause) {
		// Without an explicit id, the fixed message id -24 is used.
		super(null, ErrorMessageCache.getMessage(-24), null, originalCause);
        conditionReport = new WFConditionReport();
    }
	
    public TBRuleServiceException(int errorMessageId, Throwable originalCause) {
    	super(null, ErrorMessageCache.getMessage(errorMessageId), null, originalCause);
        conditionReport = new WFConditionReport();
    }
    
    /**
     * The parameters are passed to the base exception along with the resolved message, for example
     * the rule name and field in chaining errors.
     */
    public TBRuleServiceException(int errorMessageId, List<Object> parameters, Throwable originalCause) {
    	super(null, ErrorMessageCache.getMessage(errorMessageId), null, parameters, originalCause);
    	conditionReport = new WFConditionReport();
    }


}
