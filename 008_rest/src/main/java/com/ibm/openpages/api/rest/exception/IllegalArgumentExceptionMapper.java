/*
 * Answers any IllegalArgumentException that escapes a resource with HTTP 400 Bad Request, and the
 * plain-text body is whatever ExceptionHelper.getStackTrace builds from the exception.
 */
package com.ibm.openpages.api.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>IllegalArgumentException</code> exceptions.
 */
@Provider
public class IllegalArgumentExceptionMapper implements ExceptionMapper<IllegalArgumentException> {
    @Override
    public Response toResponse(IllegalArgumentException exception) {
    	String entity = ExceptionHelper.getStackTrace(exception);
    	return Response.status(Response.Status.BAD_REQUEST).entity(entity).type("text/plain").build();        
    }
}
