// Stand-in for the platform's AuroraException: a failure of a platform service, with its message code, parameters and cause.
package com.openpages.aurora.service.common;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesExceptionInfo;

import java.util.ArrayList;
import java.util.List;

public class AuroraException extends Exception {

    private final transient AuroraAccessToken token;
    private final int errorCode;
    private final List<Object> parameters;
    private final Throwable originalCause;

    public AuroraException(AuroraAccessToken token, int errorCode) {
        this(token, errorCode, null, null, null);
    }

    public AuroraException(AuroraAccessToken token, int errorCode, Throwable originalCause) {
        this(token, errorCode, null, null, originalCause);
    }

    protected AuroraException(AuroraAccessToken token, int errorCode, List<?> parameters, String message,
            Throwable originalCause) {
        super(message, originalCause);
        this.token = token;
        this.errorCode = errorCode;
        this.parameters = parameters == null ? new ArrayList<Object>() : new ArrayList<Object>(parameters);
        this.originalCause = originalCause;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public Throwable getOriginalCause() {
        return originalCause;
    }

    /** The given message, else the text of the message code with the parameters filled in. */
    @Override
    public String getMessage() {
        if (super.getMessage() != null) {
            return super.getMessage();
        }
        ErrorMessage message = errorCode == 0 ? null : ErrorMessageCache.getMessage(errorCode);
        if (message == null || message.getExceptionText() == null) {
            return errorCode == 0 ? null : "Error " + errorCode + (parameters.isEmpty() ? "" : " " + parameters);
        }
        return OpenpagesExceptionInfo.format(message.getExceptionText(), parameters);
    }
}
