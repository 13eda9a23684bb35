// Stand-in for the platform's CheckOutException: the repository's error for a check-out or check-in out of turn.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class CheckOutException extends OpenpagesException {

    public static final long DEFAULT = -3204L;

    public CheckOutException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The resource {0} cannot be checked out or in: {1}" : null, parameters, null);
    }

    CheckOutException(Object... parameters) {
        super(DEFAULT, "The resource {0} cannot be checked out or in: {1}", Arrays.asList(parameters), null);
    }
}
