// Stand-in for the platform's InvalidPropertyException: the repository's error for a field value that is not valid.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class InvalidPropertyException extends OpenpagesException {

    public static final long DEFAULT = -3372L;

    public InvalidPropertyException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The value of the field {0} is not valid: {1}" : null, parameters, null);
    }

    InvalidPropertyException(Object... parameters) {
        super(DEFAULT, "The value of the field {0} is not valid: {1}", Arrays.asList(parameters), null);
    }
}
