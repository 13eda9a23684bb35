// Stand-in for the platform's ResourceLockedException: the repository's error for a change to a locked resource.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class ResourceLockedException extends OpenpagesException {

    public static final long DEFAULT = -3203L;

    public ResourceLockedException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The resource {0} is locked." : null, parameters, null);
    }

    ResourceLockedException(Object... parameters) {
        super(DEFAULT, "The resource {0} is locked.", Arrays.asList(parameters), null);
    }
}
