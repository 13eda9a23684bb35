// Stand-in for the platform's LabelNotFoundException: the repository's error for a label that does not exist.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class LabelNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -3207L;

    public LabelNotFoundException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The label {0} was not found." : null, parameters, null);
    }

    LabelNotFoundException(Object... parameters) {
        super(DEFAULT, "The label {0} was not found.", Arrays.asList(parameters), null);
    }
}
