// Stand-in for the platform's AccessDeniedException: the repository's error for an operation the user may not do.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class AccessDeniedException extends OpenpagesException {

    public static final long DEFAULT = -3202L;

    public AccessDeniedException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "Access denied: the user {0} lacks the {1} permission." : null, parameters, null);
    }

    AccessDeniedException(Object... parameters) {
        super(DEFAULT, "Access denied: the user {0} lacks the {1} permission.", Arrays.asList(parameters), null);
    }
}
