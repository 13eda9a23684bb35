// Stand-in for the platform's ComputationException: a field computation that failed.
package com.openpages.sdk.repository.computation;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;

public class ComputationException extends OpenpagesException {

    public static final long DEFAULT = -3217L;

    public ComputationException(String field, Throwable cause) {
        super(DEFAULT, "The field {0} could not be computed.", Arrays.asList(field), cause);
    }
}
