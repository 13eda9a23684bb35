/*
 * Turns exceptions that escape Spring MVC controllers into HTTP responses, with a handler chosen
 * by exception type. A SimpleException becomes a RestError carrying its own status, or 400 if it
 * has none. A text-only exception becomes a plain "message [code]" string. A MultiException
 * becomes a list of RestErrors under the status it carries. Exceptions reaching the catch-all
 * handler, and upload-size overflows with a replacement message, share one private path. That path
 * logs through ExceptionUtil and, for multipart uploads or requests accepting HTML, wraps the JSON
 * in an HTML element.
 */
package com.ibm.openpages.components.common.handler;

import com.ibm.openpages.components.common.util.ExceptionUtil;
import com.ibm.openpages.components.rest.RestError;
import com.openpages.apps.common.SimpleException;
import com.openpages.apps.common.file.FileClient;
import com.openpages.apps.common.util.ErrorHandler;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.IOpenpagesException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * The ExceptionResolver class is annotated with {@link ControllerAdvice} indicating that this
 * class handles exceptions thrown by controllers.
 *
 */
@ControllerAdvice
public class ExceptionResolver extends ResponseEntityExceptionHandler{

	// catches all throwable exceptions
	@ExceptionHandler(value = { Exception.class })
	public ResponseEntity<Object> handleGeneralException(final Exception exception, final HttpServletRequest request,
			 final HttpServletResponse response) throws JsonGenerationException, JsonMappingException, IOException{

        // Passes a null override, so the message ExceptionUtil builds from the exception is kept.
        return handleGeneralException(exception, null, request, response);
    }

	// catches all SimpleExceptions
	@ExceptionHandler(value = { SimpleException.class })
	public ResponseEntity<Object> handleSimpleException(final SimpleException exception, final HttpServletRequest request,
			 final HttpServletResponse response){

		// Logged directly, since this handler builds its RestError itself rather than through
		// ExceptionUtil's logging helper.
		ErrorHandler.log(exception);
		HttpStatus statusCode = exception.getStatusCode();
		// A SimpleException that carries no status of its own is reported as 400 Bad Request.
		if(statusCode == null){
			statusCode = HttpStatus.BAD_REQUEST;
		}
        RestError err = new RestError(statusCode, exception.getMessage(), null, null);

		ResponseEntity<Object> re = new ResponseEntity<Object>(err, err.getStatus());
        return re;
    }
	
	// catches all SimpleTextOnlyExceptions
	@ExceptionHandler(value = { SimpleTextOnlyException.class })
	public ResponseEntity<Object> handleSimpleTextOnlyException(final SimpleTextOnlyException exception, final HttpServletRequest request,
			 final HttpServletResponse response){

		RestError err =  ExceptionUtil.getRestErrorAfterLoggingException(exception,  request);
		 // The body is plain text rather than JSON; a message "Not allowed" with error code "E12"
		 // is sent as "Not allowed [E12]".
		 String content = err.getMessage()+" ["+err.getErrorCode()+"]";
		
		ResponseEntity<Object> re = new ResponseEntity<Object>(content, err.getStatus());
		
        return re;
    }

	 /**
	  * Shares its name with the public catch-all handler, but Spring routes to it by the
	  * annotation's exception type.
	  */
	 @ExceptionHandler(value = { MultiException.class })
	 public ResponseEntity<Object> handleGeneralException(final MultiException exception,  final HttpServletRequest request,
			 final HttpServletResponse response) throws JsonGenerationException, JsonMappingException, IOException {
		 
		    List<RestError> errors = new ArrayList<RestError>();

		 	Map<Long, Exception> exceptionMap = exception.getExceptionMap();
		 	for (Long key : exceptionMap.keySet()) {
		 		// Each entry is logged, and the IOpenpagesException that ErrorHandler.log returns
		 		// becomes a RestError tagged with the entry's key as text, so key 42 becomes "42".
		 		IOpenpagesException iopException = ErrorHandler.log(exceptionMap.get(key));
		 		RestError err = ExceptionUtil.getRestError(iopException,  request, String.valueOf(key));
		 		errors.add(err);
		 	}
		 	
			// The response status comes from the MultiException, not from the individual errors;
			// an empty map yields an empty list.
			ResponseEntity<Object> re = new ResponseEntity<Object>(errors, exception.getStatus());
			
	        return re;
	        
	 }
	 
	 /**
	  * Shared path for the catch-all and upload-size handlers; it builds the RestError, optionally
	  * replaces its message, and picks the body format from the request headers.
	  */
	 private ResponseEntity<Object> handleGeneralException(Exception exception, String overrideMessage,  final HttpServletRequest request,
			 final HttpServletResponse response) throws JsonGenerationException, JsonMappingException, IOException {
				 
	        RestError err = ExceptionUtil.getRestErrorAfterLoggingException(exception,  request);

	        // Only the upload-size handler passes a non-null override, which replaces the message
	        // ExceptionUtil produced.
	        if (overrideMessage != null) {
	            err.setMessage(overrideMessage);
	        }

	        Object error = err;

	        // If uploading an attachment through the iframe, wrap the error message with HTML tags
	        String contentType = request.getHeader("Content-Type");
	        String accept = request.getHeader("Accept");
	        // The multipart check comes first, so a multipart request that also accepts text/html
	        // gets the textarea wrapper and a 200 status.
	        if ((contentType != null) && (contentType.contains("multipart/form-data"))) {
	            error = formatErrorForIFrameRequest(err, "textarea");

	            // The textarea and other content after that will not be displayed if a non-200 status is returned
	            err.setStatus(HttpStatus.OK);            
	        } 
	        else if (accept != null && accept.contains("text/html")) {                
	            // For non-ajax based GET requests, wrap the error message with HTML tags
	            error = formatErrorForIFrameRequest(err, "body");
	        } 

	        HttpHeaders responseHeaders = new HttpHeaders();
	        // Only the HTML-wrapped string is marked text/html; a plain RestError is left to
	        // Spring's message conversion.
	        if (error instanceof String) {
	            responseHeaders.add("Content-Type","text/html; charset=utf-8");
	        }
	        
			// The status is read after the multipart branch may have reset it to OK.
			ResponseEntity<Object> re = new ResponseEntity<Object>(error, responseHeaders, err.getStatus());

	        return re;
	 }
	 
	    /**
	     * Serializes the error with Jackson 1 and wraps it in the named element; with "body",
	     * {"message":"x"} becomes <body>{"message":"x", "error": "error"}</body>. This relies on
	     * the serialized text ending in a closing brace.
	     */
	    private String formatErrorForIFrameRequest(RestError err, String wrapperElementName) throws JsonGenerationException, JsonMappingException, IOException {
	        ObjectMapper mapper = new ObjectMapper();
	        String errString = mapper.writeValueAsString(err);
	        StringBuilder sb = new StringBuilder();            
	        sb.append("<").append(wrapperElementName).append(">");
	        // Remove the last curley brace, and add the error special token to notify to take error actions
	        sb.append(errString.substring(0,errString.length()-1)).append(", \"error\": \"error\"}");
	        sb.append("</").append(wrapperElementName).append(">");
	        return sb.toString();

	    }

	    @ExceptionHandler(value = { MaxUploadSizeExceededException.class })
	    public ResponseEntity<Object> handleMaxUploadSizeExceededException(Exception exception, final HttpServletRequest request,
	    		final HttpServletResponse response) throws JsonGenerationException, JsonMappingException, IOException, OpenpagesServiceException, OpenpagesSessionException {
	        // The message comes from FileClient for this request and is sent as the override
	        // through the shared path.
	        String msg = FileClient.getMaxFileSizeErrorMsg(request);
	        return handleGeneralException(exception, msg, request, response);
	    }
}
