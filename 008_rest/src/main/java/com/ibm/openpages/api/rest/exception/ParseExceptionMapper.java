/*
 * Maps java.text.ParseException to HTTP 400 Bad Request, and the plain-text body is the text
 * ExceptionHelper.getStackTrace builds from the exception.
 */
package com.ibm.openpages.api.rest.exception;

import java.text.ParseException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>ParseException</code> exceptions.
 */
@Provider
public class ParseExceptionMapper implements ExceptionMapper<ParseException> {

    @Override
    public Response toResponse(ParseException exception) {
    	
    	String entity = ExceptionHelper.getStackTrace(exception);
        return Response.status(Response.Status.BAD_REQUEST).entity(entity).type("text/plain").build();
        
    }
}
