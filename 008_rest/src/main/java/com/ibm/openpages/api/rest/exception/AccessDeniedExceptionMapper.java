/*
 * Turns an AccessDeniedException thrown by a resource into an HTTP 403 Forbidden response with a
 * plain-text body.
 */
package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.AccessDeniedException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>AccessDeniedException</code> exceptions.
 */
@Provider
public class AccessDeniedExceptionMapper implements ExceptionMapper<AccessDeniedException> {
    @Override
    public Response toResponse(AccessDeniedException exception) {
        // Only the localized message is sent, unlike the mappers that pass the exception through
        // ExceptionHelper.
        String entity = exception.getLocalizedMessage();
        return Response.status(Response.Status.FORBIDDEN).entity(entity).type("text/plain").build();
        
    }
}
