// Stand-in for the platform's SetNotFoundException: the repository's error for an association set that does not exist.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class SetNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -3206L;

    public SetNotFoundException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The association set {0} was not found." : null, parameters, null);
    }

    SetNotFoundException(Object... parameters) {
        super(DEFAULT, "The association set {0} was not found.", Arrays.asList(parameters), null);
    }
}
