// Stand-in for the platform's ResourceVersionNotFoundException: the repository's error for a version that does not exist.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class ResourceVersionNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -3208L;

    public ResourceVersionNotFoundException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "Version {1} of the resource {0} was not found." : null, parameters, null);
    }

    ResourceVersionNotFoundException(Object... parameters) {
        super(DEFAULT, "Version {1} of the resource {0} was not found.", Arrays.asList(parameters), null);
    }
}
