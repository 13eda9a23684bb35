/*
 * Maps an ObjectNotFoundException to HTTP 404 Not Found, and the plain-text body carries the text
 * ExceptionHelper.getStackTrace produces for it.
 */
package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.ObjectNotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>ObjectNotFoundException</code> exceptions.
 */
@Provider
public class ObjectNotFoundExceptionMapper implements ExceptionMapper<ObjectNotFoundException> {
    @Override
    public Response toResponse(ObjectNotFoundException exception) {
    	String entity = ExceptionHelper.getStackTrace(exception);
        return Response.status(Response.Status.NOT_FOUND).entity(entity).type("text/plain").build();
        
    }
}
