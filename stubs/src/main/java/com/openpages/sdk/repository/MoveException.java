// Stand-in for the platform's MoveException: the repository's error for a move that cannot be done.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class MoveException extends OpenpagesException {

    public static final long DEFAULT = -3215L;

    public MoveException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The resource {0} cannot be moved to {1}." : null, parameters, null);
    }

    MoveException(Object... parameters) {
        super(DEFAULT, "The resource {0} cannot be moved to {1}.", Arrays.asList(parameters), null);
    }
}
