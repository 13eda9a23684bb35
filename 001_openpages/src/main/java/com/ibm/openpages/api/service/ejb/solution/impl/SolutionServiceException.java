package com.ibm.openpages.api.service.ejb.solution.impl;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.admin.ErrorMessageCache;

import java.util.List;

/**
 * This is the service exception thrown by the service APIs for solution framework.
 */
public class SolutionServiceException extends OpenpagesServiceException {
    /**
     * This constructor is to wrap another thrown exception into OpenpagesServiceException with
     * a default message.
     * @param originalCause an original cause.
     */
    public SolutionServiceException(Throwable originalCause) {
        // Every cause wrapped without an error code gets this same fixed message.
        super(null, ErrorMessageCache.getMessage(-24), null, originalCause); 
    }
    
    /**
     * This constructor allows to specify an error message.
     * @param errorcode an error code.
     * @param originalCause an original cause.
     */
    public SolutionServiceException(int errorcode, Throwable originalCause) {
        // The message text is looked up in ErrorMessageCache when the exception is built, not when
        // it is thrown or logged.
        super(null, ErrorMessageCache.getMessage(errorcode), null, originalCause); 
    }
 
    /**
     * This constructor allows to specify an error message together with arguments for it.
     * @param errorcode an error code.
     * @param arguments custom error message arguments.
     * @param originalCause an original cause.
     */
    public SolutionServiceException(int errorcode, List<Object> arguments, Throwable originalCause) {
        super(null, ErrorMessageCache.getMessage(errorcode), null, arguments, originalCause); 
    }
    

    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -3618265719657404317L;
    
}
