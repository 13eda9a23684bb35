// Stand-in for the platform's ErrorMessage: a message code and its text pattern ({0}, {1}, ... for the parameters).
package com.openpages.sdk.common;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    private final ErrorMessageId errorId;
    private final String exceptionText;

    public ErrorMessage(ErrorMessageId errorId, String exceptionText) {
        this.errorId = errorId;
        this.exceptionText = exceptionText;
    }

    public ErrorMessageId getErrorId() {
        return errorId;
    }

    public int getErrorCode() {
        return errorId == null ? 0 : (int) errorId.getId();
    }

    public String getExceptionText() {
        return exceptionText;
    }

    @Override
    public String toString() {
        return exceptionText;
    }
}
