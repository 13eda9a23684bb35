// Stand-in for the platform's OpenpagesExceptionInfo: an error message with its parameters, formatted, and when it arose.
package com.openpages.sdk.common;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OpenpagesExceptionInfo implements Serializable {

    private final String exceptionClassName;
    private final ErrorMessage errorMessage;
    private final String errorNumber;
    private final List<Object> parameters;
    private final Throwable originalCause;
    private final Date timestamp = new Date();

    public OpenpagesExceptionInfo(String exceptionClassName, String methodName, ErrorMessage errorMessage,
            String errorNumber, List<?> parameters, String localeId, Throwable originalCause) {
        this.exceptionClassName = exceptionClassName;
        this.errorMessage = errorMessage;
        this.errorNumber = errorNumber;
        this.parameters = parameters == null ? null : new ArrayList<Object>(parameters);
        this.originalCause = originalCause;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public Throwable getOriginalCause() {
        return originalCause;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /** The message text with the parameters put in; without a message, the cause's message. */
    public String getMessage() {
        if (errorMessage == null || errorMessage.getExceptionText() == null) {
            return originalCause != null ? originalCause.getMessage() : exceptionClassName;
        }
        return format(errorMessage.getExceptionText(), parameters);
    }

    public String getLocalizedMessage() {
        return getMessage();
    }

    static String format(String text, List<Object> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return text;
        }
        try {
            return MessageFormat.format(text.replace("'", "''"), parameters.toArray());
        }
        catch (IllegalArgumentException e) {
            return text;
        }
    }
}
