// Stand-in for the platform web layer's application error: a platform error by message code (-24 when none is given).
package com.openpages.apps.common.util;

import java.util.List;

import com.openpages.sdk.common.OpenpagesException;

public class ApplicationException extends OpenpagesException {

    private static final long serialVersionUID = 1L;

    public ApplicationException(Throwable cause) {
        super(-24, null, cause);
    }

    public ApplicationException(int code) {
        super(code, null, null);
    }

    public ApplicationException(int code, List<?> parameters) {
        super(code, parameters, null);
    }
}
