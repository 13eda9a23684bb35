/*
 * Answers an OpenPagesException with HTTP 500 Internal Server Error and
 * ExceptionHelper.getStackTrace's text as a plain-text body, unless a mapper for a closer subtype
 * applies.
 */
package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.OpenPagesException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>OpenPagesException</code> exceptions.
 */
@Provider
public class OpenPagesExceptionMapper implements ExceptionMapper<OpenPagesException> {
	@Override
    public Response toResponse(OpenPagesException exception) {
		String entity = ExceptionHelper.getStackTrace(exception);
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(entity).type("text/plain").build();
		
	}
}
