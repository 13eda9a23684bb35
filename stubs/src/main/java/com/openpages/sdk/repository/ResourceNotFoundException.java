// Stand-in for the platform's ResourceNotFoundException: the repository's error for a resource that does not exist.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectNotFoundException;

import java.util.Arrays;
import java.util.List;

public class ResourceNotFoundException extends ObjectNotFoundException {

    public static final long DEFAULT = -3201L;

    public ResourceNotFoundException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The resource {0} was not found." : null, parameters, null);
    }

    ResourceNotFoundException(Object... parameters) {
        super(DEFAULT, "The resource {0} was not found.", Arrays.asList(parameters), null);
    }
}
