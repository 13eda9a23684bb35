/*
 * Scheduler-specific exception whose message text is looked up by numeric id in ErrorMessageCache
 * when the exception is built, optionally with parameters, and which always keeps the original
 * cause.
 */
package com.ibm.openpages.api.service.ejb.scheduler.impl;

import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class SchedulerServiceException extends OpenpagesException
{
    private static final long serialVersionUID = -3618265719657404317L;
    
    public SchedulerServiceException( Throwable originalCause )
    {
        // Without an id, the message for id -24 is used; SchedulerServiceManager falls back to
        // this for exceptions it does not recognise.
        super( null, ErrorMessageCache.getMessage( -24 ), null, originalCause );
    }
    
    public SchedulerServiceException( int errorMessageId, Throwable originalCause )
    {
        super( null, ErrorMessageCache.getMessage( errorMessageId ), null, originalCause );
    }
    
    public SchedulerServiceException( int errorMessageId, List<Object> parameters, Throwable originalCause )
    {
        super( null, ErrorMessageCache.getMessage( errorMessageId ), null, parameters, originalCause );
    }
}
