// Stand-in for the platform's ValidationException: a value that breaks a rule (name length, characters, ...).
package com.openpages.sdk.common.validation;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Collections;
import java.util.List;

public class ValidationException extends OpenpagesException {

    public ValidationException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public ValidationException(long code, String parameter) {
        super(code, Collections.singletonList(parameter), null);
    }
}
