/*
 * Turns exceptions into the pieces of a REST error reply: an HTTP status, a readable message, an
 * error code and trimmed stack text. getRestError picks which exception to report, passes it
 * through getErrorCodeForException and getHttpStatusForException, and packs the results into a
 * RestError. getRestErrorAfterLoggingException first runs a plain exception through
 * ErrorHandler.log and converts what that returns. getErrorMessageForException strips an embedded
 * code and bracketed detail from a message using the shared compiled pattern.
 */
package com.ibm.openpages.components.common.util;

import com.ibm.openpages.components.rest.RestError;
import com.openpages.apps.common.ajax.AjaxException;
import com.openpages.apps.common.util.ErrorHandler;
import com.openpages.apps.common.util.InvalidStateException;
import com.openpages.apps.common.util.LoggingHelper;
import com.openpages.sdk.OpenpagesLoginException;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.application.util.ApplicationException;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.common.ObjectNotFoundException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.AclNotFoundException;
import com.openpages.sdk.repository.IllegalAclException;
import com.openpages.sdk.repository.InvalidPropertyException;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.trigger.TriggerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

public class ExceptionUtil 
{
	/**
	 * Matches text shaped like "OP-00123: Record missing [detail]". Group 1 holds the code before
	 * the colon, group 2 the text between the colon and the bracket, and group 3 the bracketed
	 * text.
	 */
	static final String REGEX_PATTERN = "(OP-.+):(.*)\\[(.+)\\]";
	static Pattern pattern = Pattern.compile(REGEX_PATTERN);
	static Matcher matcher;
		
	/**
	 * A utility method which returns the HTTP status to use for the given exception.
	 * 
	 * @param exception
	 * @return http status codes
	 */
	public static HttpStatus getHttpStatusForException(Throwable exception) {
		// This starting value is also returned for null, for exceptions outside the
		// IOpenpagesException family, and for OpenpagesException subclasses not matched below.
		HttpStatus statusCode = HttpStatus.BAD_REQUEST;
		
		if (exception != null && exception instanceof IOpenpagesException) {
			if (exception instanceof OpenpagesException) {
				// Branches are tested in order, and the first match decides the status.
				if (exception instanceof AjaxException
						|| exception instanceof ApplicationException) {
					statusCode = HttpStatus.INTERNAL_SERVER_ERROR;
				} else if (exception instanceof AccessDeniedException
						|| exception instanceof AclNotFoundException
						|| exception instanceof ActorNotFoundException
						|| exception instanceof IllegalAclException) {
					statusCode = HttpStatus.FORBIDDEN;
				} else if (exception instanceof OpenpagesServiceException) {
					statusCode = HttpStatus.BAD_REQUEST;
				} else if (exception instanceof OpenpagesSessionException
						|| exception instanceof OpenpagesLoginException) {
					statusCode = HttpStatus.UNAUTHORIZED;
				} else if (exception instanceof ObjectNotFoundException) {
					statusCode = HttpStatus.NOT_FOUND;
				}
			} else if (exception instanceof OpenpagesRuntimeException) {
				// Among runtime exceptions, only InvalidStateException maps to 400; every other
				// one maps to 500.
				if (exception instanceof InvalidStateException) {
					statusCode = HttpStatus.BAD_REQUEST;
				} else {
					statusCode = HttpStatus.INTERNAL_SERVER_ERROR;
				}
			}
		}

		return statusCode;
	}
	    
    public static String getErrorMessageForException(Exception exception) {
    	String errorMsg = "";
   		// IOpenpagesException messages are used as they are. Other exceptions with a null message
   		// fall back to the cause's localized message, then to toString().
   		if(exception instanceof IOpenpagesException){
   			errorMsg = exception.getMessage();
    	}else if (exception.getMessage()!=null) {
    		errorMsg = exception.getMessage();
    	} else if (exception.getCause() != null) {
    		errorMsg = exception.getCause().getLocalizedMessage();
    	} else {
    		errorMsg = exception.toString();
    	}
    	// remove error code from error message
    	Matcher matcher =pattern.matcher(errorMsg);
		// find() searches anywhere in the text, so "OP-00123: Record missing [detail]" becomes "
		// Record missing " with its surrounding spaces. Text without that shape is returned
		// unchanged.
		if (matcher.find()) errorMsg= matcher.group(2); 
    	return errorMsg;
    }
        
    public static String getErrorCodeForException(Throwable exception) {		
		String errorCode = "";
		if (exception instanceof IOpenpagesException) {
			IOpenpagesException ioe = (IOpenpagesException) exception;
			// For example, error number 42 with code string "ABC" gives "42 - ABC". Null and
			// non-IOpenpagesException inputs give an empty string.
			errorCode = new StringBuilder(String.valueOf(ioe.getErrorNumber())).append(" - ").append(ioe.getCodeString()).toString();
		}
		
		return errorCode;
    }
    
	public static RestError getRestError(IOpenpagesException exception, HttpServletRequest request) {
		// Delegates with a null related ID.
		return getRestError(exception, request, null);
	}
	
	/**
	 * Process a <i>IOpenpagesException</i> into RestError that can then be sent back to the response stream as JSON 
	 * @param exception
	 * @param request
	 * @param relatedId - related Ids can be any number of IDs of objects or properties associated to the error
	 * @return RestError built from the exception params (rest error is used to send a JSON error back to the response stream)
	 */
	public static RestError getRestError(IOpenpagesException exception, HttpServletRequest request, String relatedId) {
		Throwable throwable = null;
    	String message = null;
    	String relatedPropertyId = "";
		try {
    		if(exception instanceof OpenpagesException) {
    			throwable = (OpenpagesException) exception;    			
    			// The original cause replaces the outer exception only when it is an
    			// OpenpagesException, InvalidPropertyException or TriggerException. The chosen
    			// throwable then drives the arguments, error code, status and stack text, while
    			// the message is still localized from the outer exception.
    			Throwable origCause = exception.getOriginalCause();
    			if(origCause != null){
    				if(origCause instanceof OpenpagesException
    						|| origCause instanceof InvalidPropertyException
							|| origCause instanceof TriggerException)
    					throwable = origCause;
    			}     
    			Object[] args = com.openpages.apps.common.util.ResourceUtil.determineErrorArguments(throwable, null, request);
    			message = ErrorHandler.getLocalizedErrorString((OpenpagesException) exception, request, args);
    			if(throwable instanceof InvalidPropertyException) {
    				// The property ID is the outer exception's first parameter, and it is read
    				// only when the chosen throwable is an InvalidPropertyException.
    				relatedPropertyId = (String) exception.getParameters().get(0);
    			}
    		} else if(exception instanceof OpenpagesRuntimeException){
    			throwable = (OpenpagesRuntimeException) exception;
    			message = ErrorHandler.getLocalizedErrorString((OpenpagesRuntimeException) exception, request);
    		} else {
    			// For other IOpenpagesException kinds, the original cause is reported in place of
    			// the exception itself.
    			throwable = exception.getOriginalCause();
    			message = ErrorHandler.getLocalizedErrorString(exception.getOriginalCause(), request);
    		}
		} catch (Exception e) {
			// if exception error getting exception handling content
	    	LoggingHelper.logError(e, "");
		}
		
		// If the try block failed before assigning throwable, it is still null, so the code is ""
		// and the status is 400.
		String errorCode = getErrorCodeForException (throwable);
		HttpStatus status = getHttpStatusForException(throwable);
		
		String data = null;
		try {
            if(throwable != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                throwable.printStackTrace(new PrintWriter(os, true));
                os.flush();
                data = os.toString();
                // Stack frames begin with a tab, so capturing everything before the first tab
                // keeps only the header text. For example, a trace starting
                // "java.lang.IllegalStateException: bad\n\tat ..." is cut to
                // "java.lang.IllegalStateException: bad\n".
                Pattern p = Pattern.compile("([^\t]*)");
                Matcher m = p.matcher(data);
                if(m.find()) data = m.group(1);
            }
        }
        catch (IOException ioe) {
            // error building exception stack
            data = exception.getErrorMessage().getExceptionText();
        }

		RestError error = new RestError(status, message, errorCode, data);
		// The related property ID is set only when one was found, while relatedId is always
		// copied, even when null.
		if(relatedPropertyId.length() > 0) {
			error.setRelatedPropertyId(relatedPropertyId);
		}
		error.setRelatedId(relatedId);
		return error;
	}

	
	public static RestError getRestErrorAfterLoggingException(Exception exception, HttpServletRequest request) {
		// The exception is logged first, and the IOpenpagesException returned by ErrorHandler.log
		// is what gets converted.
		IOpenpagesException iopException = ErrorHandler.log(exception);
		return getRestError(iopException, request);
	}
}
