// Stand-in for the platform's OpenpagesException: an error with its message code, parameters and cause (unchecked here).
package com.openpages.sdk.common;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.ErrorMessageCache;

import java.util.List;

public class OpenpagesException extends RuntimeException implements IOpenpagesException {

    private final transient AuroraAccessToken token;
    private final OpenpagesExceptionInfo info;

    public OpenpagesException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, Throwable cause) {
        this(token, errorMessage, errorNumber, null, cause);
    }

    public OpenpagesException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber,
            List<?> parameters, Throwable cause) {
        super(cause);
        this.token = token;
        this.info = new OpenpagesExceptionInfo(getClass().getName(), null, errorMessage, errorNumber, parameters, null, cause);
    }

    /** An error by its message code, the text looked up in the message cache. */
    public OpenpagesException(long code, List<?> parameters, Throwable cause) {
        this(null, message(code, null), null, parameters, cause);
    }

    /** An error by its message code; the given text stands where the message cache has none for the code. */
    public OpenpagesException(long code, String defaultText, List<?> parameters, Throwable cause) {
        this(null, message(code, defaultText), null, parameters, cause);
    }

    static ErrorMessage message(long code, String defaultText) {
        ErrorMessage message = null;
        try {
            message = ErrorMessageCache.getMessage(new ErrorMessageId(code));
        }
        catch (RuntimeException e) {
            message = null;
        }
        if (message == null || message.getExceptionText() == null) {
            message = new ErrorMessage(new ErrorMessageId(code), defaultText);
        }
        return message;
    }

    public AuroraAccessToken getToken() {
        return token;
    }

    public long getCode() {
        ErrorMessage message = info.getErrorMessage();
        return message == null || message.getErrorId() == null ? -2L : message.getErrorId().getId();
    }

    public String getCodeString() {
        return "OP-" + String.format("%05d", Math.abs(getCode()));
    }

    public String getErrorNumber() {
        return info.getErrorNumber() != null ? info.getErrorNumber() : String.valueOf(getCode());
    }

    public ErrorMessage getErrorMessage() {
        return info.getErrorMessage();
    }

    public List<Object> getParameters() {
        return info.getParameters();
    }

    public Throwable getOriginalCause() {
        return info.getOriginalCause();
    }

    public OpenpagesExceptionInfo getExceptionInfo() {
        return info;
    }

    @Override
    public String getMessage() {
        return info.getMessage();
    }
}
