// Stand-in for the platform's InvalidArgumentException: a platform error by its message code.
package com.openpages.sdk.common;

import java.util.List;

public class InvalidArgumentException extends OpenpagesException {

    public InvalidArgumentException() {
        this(-2L);
    }

    public InvalidArgumentException(long code) {
        this(code, null);
    }

    public InvalidArgumentException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public InvalidArgumentException(long code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }
}
