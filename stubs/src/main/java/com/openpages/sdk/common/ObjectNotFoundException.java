// Stand-in for the platform's ObjectNotFoundException: a platform error by its message code.
package com.openpages.sdk.common;

import java.util.List;

public class ObjectNotFoundException extends OpenpagesException {

    public ObjectNotFoundException() {
        this(-2L);
    }

    public ObjectNotFoundException(long code) {
        this(code, null);
    }

    public ObjectNotFoundException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public ObjectNotFoundException(long code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }

    /** An error by its message code, with the text of its message. */
    protected ObjectNotFoundException(long code, String defaultText, List<?> parameters, Throwable cause) {
        super(code, defaultText, parameters, cause);
    }
}
