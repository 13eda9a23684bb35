// Stand-in for the platform's NullArgumentException: a platform error by its message code.
package com.openpages.sdk.common;

import java.util.List;

public class NullArgumentException extends OpenpagesException {

    public NullArgumentException() {
        this(-2L);
    }

    public NullArgumentException(long code) {
        this(code, null);
    }

    public NullArgumentException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public NullArgumentException(long code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }
}
