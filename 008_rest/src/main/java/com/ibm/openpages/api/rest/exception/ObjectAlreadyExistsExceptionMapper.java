/*
 * Turns an ObjectAlreadyExistsException into HTTP 409 Conflict, and the plain-text body holds the
 * text ExceptionHelper.getStackTrace produces for the exception.
 */
package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.ObjectAlreadyExistsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>ObjectAlreadyExistsException</code> exceptions.
 */
@Provider
public class ObjectAlreadyExistsExceptionMapper implements ExceptionMapper<ObjectAlreadyExistsException> {
	
	@Override
    public Response toResponse(ObjectAlreadyExistsException exception) {
		
		String entity = ExceptionHelper.getStackTrace(exception);
		return Response.status(Response.Status.CONFLICT).entity(entity).type("text/plain").build();
        
    }

}
