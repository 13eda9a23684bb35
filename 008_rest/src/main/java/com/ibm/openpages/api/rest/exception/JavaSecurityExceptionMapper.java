/*
 * Maps java.lang.SecurityException to HTTP 401 Unauthorized, and the plain-text body is the text
 * ExceptionHelper.getStackTrace builds from the exception.
 */
package com.ibm.openpages.api.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>SecurityException</code> exceptions.
 */
@Provider
public class JavaSecurityExceptionMapper implements ExceptionMapper<SecurityException> {
    @Override
    public Response toResponse(SecurityException exception) {
        String entity = ExceptionHelper.getStackTrace(exception);
        // 401 without a WWW-Authenticate header
        return Response.status(Response.Status.UNAUTHORIZED).entity(entity).type("text/plain").build();
    }
}
