// Stand-in for the platform's MaxSizeLimitExceededException: a platform error by its message code.
package com.openpages.sdk.common;

import java.util.List;

public class MaxSizeLimitExceededException extends OpenpagesException {

    public MaxSizeLimitExceededException() {
        this(-2L);
    }

    public MaxSizeLimitExceededException(long code) {
        this(code, null);
    }

    public MaxSizeLimitExceededException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public MaxSizeLimitExceededException(long code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }
}
