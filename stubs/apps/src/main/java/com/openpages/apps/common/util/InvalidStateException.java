// Stand-in for the platform web layer's invalid-state error: a platform error by message code.
package com.openpages.apps.common.util;

import java.util.List;

import com.openpages.sdk.common.OpenpagesException;

public class InvalidStateException extends OpenpagesException {

    private static final long serialVersionUID = 1L;

    public InvalidStateException(int code) {
        super(code, null, null);
    }

    public InvalidStateException(int code, List<?> parameters) {
        super(code, parameters, null);
    }
}
