/*
 * Reports a NotSupportedException as HTTP 403 Forbidden, the same status
 * AccessDeniedExceptionMapper uses, with ExceptionHelper.getStackTrace's text as a plain-text
 * body.
 */
package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.NotSupportedException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>NotSupportedException</code> exceptions.
 */
@Provider
public class NotSupportedExceptionMapper implements ExceptionMapper<NotSupportedException> {
	
    @Override
    public Response toResponse(NotSupportedException exception) {
    	String entity = ExceptionHelper.getStackTrace(exception);
    	// Clients can only tell this apart from an access denial by the body text.
    	return Response.status(Response.Status.FORBIDDEN).entity(entity).type("text/plain").build();
    }
}
