// Stand-in for the platform's configuration issue: a message found by validation, fatal or not.
package com.openpages.sdk.admin.configuration;

import com.openpages.sdk.common.OpenpagesException;

import java.io.Serializable;

public class ConfigIssue implements Serializable {

    private final boolean fatal;
    private final String message;
    private final transient Throwable cause;

    public ConfigIssue(boolean fatal, String message) {
        this(fatal, message, null);
    }

    public ConfigIssue(boolean fatal, String message, Throwable cause) {
        this.fatal = fatal;
        this.message = message;
        this.cause = cause;
    }

    public boolean isFatal() {
        return fatal;
    }

    public String getMessage() {
        return message;
    }

    /** The error number of the platform error behind the issue, if one is. */
    public String getErrorNumber() {
        return cause instanceof OpenpagesException ? ((OpenpagesException) cause).getErrorNumber() : null;
    }
}
