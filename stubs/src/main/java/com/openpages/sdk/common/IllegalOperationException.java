// Stand-in for the platform's IllegalOperationException: a platform error by its message code.
package com.openpages.sdk.common;

import java.util.List;

public class IllegalOperationException extends OpenpagesException {

    public IllegalOperationException() {
        this(-2L);
    }

    public IllegalOperationException(long code) {
        this(code, null);
    }

    public IllegalOperationException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public IllegalOperationException(long code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }
}
