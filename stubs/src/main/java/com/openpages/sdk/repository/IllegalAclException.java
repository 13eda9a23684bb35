// Stand-in for the platform's IllegalAclException: the repository's error for an access control list that is not valid.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class IllegalAclException extends OpenpagesException {

    public static final long DEFAULT = -3212L;

    public IllegalAclException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The access control list of {0} is not valid." : null, parameters, null);
    }

    IllegalAclException(Object... parameters) {
        super(DEFAULT, "The access control list of {0} is not valid.", Arrays.asList(parameters), null);
    }
}
