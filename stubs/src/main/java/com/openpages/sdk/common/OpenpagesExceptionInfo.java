// Stand-in for the platform's OpenpagesExceptionInfo: an error message with its parameters, formatted, and when it arose.
package com.openpages.sdk.common;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * A placeholder without a parameter is left out, and so is the separator it leaves at the end:
     * "The workflow definition is not valid: {0}" thrown without parameters reads "The workflow definition is not valid".
     */
    public static String format(String text, List<Object> parameters) {
        try {
            MessageFormat format = new MessageFormat(text.replace("'", "''"));
            int given = parameters == null ? 0 : parameters.size();
            Object[] values = new Object[Math.max(given, format.getFormatsByArgumentIndex().length)];
            Arrays.fill(values, "");
            for (int i = 0; i < given; i++) {
                values[i] = parameters.get(i);
            }
            String formatted = format.format(values);
            return given == values.length ? formatted : formatted.replaceAll(" {2,}", " ").replaceAll("[\\s:]+$", "");
        }
        catch (IllegalArgumentException e) {
            return text;
        }
    }
}
