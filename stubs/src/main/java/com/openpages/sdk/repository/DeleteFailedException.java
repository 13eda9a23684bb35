// Stand-in for the platform's DeleteFailedException: the repository's error for a delete that cannot be done.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class DeleteFailedException extends OpenpagesException {

    public static final long DEFAULT = -3210L;

    public DeleteFailedException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The resource {0} could not be deleted: {1}" : null, parameters, null);
    }

    DeleteFailedException(Object... parameters) {
        super(DEFAULT, "The resource {0} could not be deleted: {1}", Arrays.asList(parameters), null);
    }
}
