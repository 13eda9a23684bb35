// Stand-in for the platform's application ApplicationException: an application error by its message code and parameters.
package com.openpages.sdk.application.util;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class ApplicationException extends OpenpagesException {

    public ApplicationException(long code) {
        super(code, null, null);
    }

    public ApplicationException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
