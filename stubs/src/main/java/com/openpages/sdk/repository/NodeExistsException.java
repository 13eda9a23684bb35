// Stand-in for the platform's NodeExistsException: the repository's error for an association that exists already.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class NodeExistsException extends OpenpagesException {

    public static final long DEFAULT = -3205L;

    public NodeExistsException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "The association of {0} and {1} already exists." : null, parameters, null);
    }

    NodeExistsException(Object... parameters) {
        super(DEFAULT, "The association of {0} and {1} already exists.", Arrays.asList(parameters), null);
    }
}
