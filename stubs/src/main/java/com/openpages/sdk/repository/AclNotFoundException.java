// Stand-in for the platform's AclNotFoundException: the repository's error for a missing access control list.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class AclNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -3211L;

    public AclNotFoundException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "No access control list for the resource {0}." : null, parameters, null);
    }

    AclNotFoundException(Object... parameters) {
        super(DEFAULT, "No access control list for the resource {0}.", Arrays.asList(parameters), null);
    }
}
