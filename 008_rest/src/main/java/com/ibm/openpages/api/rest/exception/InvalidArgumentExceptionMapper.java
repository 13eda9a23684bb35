/*
 * Maps the API's InvalidArgumentException to HTTP 400 Bad Request, using the text
 * ExceptionHelper.getStackTrace produces as a plain-text body.
 */
package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.InvalidArgumentException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>InvalidArgumentException</code> exceptions.
 */
@Provider
public class InvalidArgumentExceptionMapper implements ExceptionMapper<InvalidArgumentException> {
    @Override
    public Response toResponse(InvalidArgumentException exception) {
    	
    	// The body comes from the helper's full text, not just the exception message.
    	String entity = ExceptionHelper.getStackTrace(exception);
        return Response.status(Response.Status.BAD_REQUEST).entity(entity).type("text/plain").build();
        
    }
}
