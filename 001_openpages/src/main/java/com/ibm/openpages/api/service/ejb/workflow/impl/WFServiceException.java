/*
 * Workflow service exception whose message text comes from ErrorMessageCache by numeric id. It
 * carries a condition report that starts as a new WFConditionReport and can be replaced through
 * the setter. The constructors differ only in the message id used and whether a parameter list is
 * forwarded.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.workflow.WFConditionReport;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.admin.ErrorMessageCache;

import java.util.List;

public class WFServiceException extends OpenpagesServiceException
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -3618265719657404317L;
    
    private WFConditionReport conditionReport = new WFConditionReport();
    
    public WFConditionReport getConditionReport()
    {
        return conditionReport;
    }

    public void setConditionReport(WFConditionReport conditionReport)
    {
        this.conditionReport = conditionReport;
    }
            
    /**
     * Uses message id -24 when the caller gives none.
     */
    public WFServiceException(Throwable originalCause)
    {
        super(null, ErrorMessageCache.getMessage(-24), null, originalCause);
    }

    public WFServiceException(int errorMessageId, Throwable originalCause)
    {
        super(null, ErrorMessageCache.getMessage(errorMessageId), null, originalCause);
    }
   
    /**
     * The parameters list and a trailing true are forwarded to the parent's six-argument
     * constructor.
     */
    public WFServiceException(int errorMessageId, List<Object> parameters, Throwable originalCause)
    {
        super(null, ErrorMessageCache.getMessage(errorMessageId), null, parameters, originalCause, true);
    }
}
