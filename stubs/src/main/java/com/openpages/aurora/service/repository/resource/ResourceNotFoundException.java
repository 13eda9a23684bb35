// Stand-in for the platform's repository ResourceNotFoundException: a resource (by id or path) that is not in the repository.
package com.openpages.aurora.service.repository.resource;

import java.util.List;

public class ResourceNotFoundException extends RuntimeException {

    /** The message code of a resource not found, and of a resource id that is missing. */
    public static final int DEFAULT = -600;
    public static final int NULL_RESOURCEID = -601;

    public ResourceNotFoundException(int code, List<Object> parameters, String message) {
        super(message);
    }
}
