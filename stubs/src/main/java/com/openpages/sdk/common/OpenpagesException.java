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

    /** An error by its message code, with the text of its message. */
    public OpenpagesException(long code, String defaultText, List<?> parameters, Throwable cause) {
        this(null, message(code, defaultText), null, parameters, cause);
    }

    /** The message of the code: the given text when there is one, else the message cache's. */
    static ErrorMessage message(long code, String defaultText) {
        if (defaultText != null) {
            return new ErrorMessage(new ErrorMessageId(code), defaultText);
        }
        ErrorMessage message = ErrorMessageCache.getMessage(new ErrorMessageId(code));
        return message != null ? message : new ErrorMessage(new ErrorMessageId(code), null);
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

    @Override
    public String getMessage() {
        return info.getMessage();
    }
}
