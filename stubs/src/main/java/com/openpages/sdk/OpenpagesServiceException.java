// Stand-in for the platform's OpenpagesServiceException: a service call that failed, with its message code, parameters and cause.
package com.openpages.sdk;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

/**
 * Passes the token, message, number, parameters and cause on to OpenpagesException, but keeps
 * neither the localized flag nor the error code and text.
 */
public class OpenpagesServiceException extends OpenpagesException {

    public OpenpagesServiceException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, Throwable cause) {
        super(token, errorMessage, errorNumber, cause);
    }

    public OpenpagesServiceException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber,
            List<Object> parameters, Throwable cause) {
        super(token, errorMessage, errorNumber, parameters, cause);
    }

    public OpenpagesServiceException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber,
            List<Object> parameters, Throwable cause, boolean localized) {
        super(token, errorMessage, errorNumber, parameters, cause);
    }

    public OpenpagesServiceException(String errorCode, String errorText, String errorNumber, Throwable cause) {
        super(null, null, errorNumber, cause);
    }
}
