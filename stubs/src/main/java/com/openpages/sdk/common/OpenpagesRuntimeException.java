// Stand-in for the platform's OpenpagesRuntimeException: an unchecked platform error with its message code and cause.
package com.openpages.sdk.common;

import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;

public class OpenpagesRuntimeException extends RuntimeException implements IOpenpagesException {

    private final OpenpagesExceptionInfo info;

    public OpenpagesRuntimeException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber,
            List<?> parameters, Throwable cause) {
        super(cause);
        this.info = new OpenpagesExceptionInfo(getClass().getName(), null, errorMessage, errorNumber, parameters, null, cause);
    }

    public OpenpagesRuntimeException(long code, List<?> parameters, Throwable cause) {
        this(null, OpenpagesException.message(code, null), null, parameters, cause);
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
