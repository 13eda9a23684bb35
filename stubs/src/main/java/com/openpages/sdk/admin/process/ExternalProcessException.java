// Stand-in for the platform's ExternalProcessException: a process failed, with the key and parameters of its message.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.i18n.KeyId;

import java.util.List;

public class ExternalProcessException extends Exception {

    private final KeyId keyId;
    private final List<String> params;
    private final ErrorMessageId errorMessageId;

    public ExternalProcessException(String message, KeyId keyId, List<String> params, Throwable cause,
            ErrorMessageId errorMessageId) {
        super(message, cause);
        this.keyId = keyId;
        this.params = params;
        this.errorMessageId = errorMessageId;
    }

    public KeyId getKeyId() {
        return keyId;
    }

    @SuppressWarnings("rawtypes")
    public List getParams() {
        return params;
    }

    public ErrorMessageId getErrorMessageId() {
        return errorMessageId;
    }
}
