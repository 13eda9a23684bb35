// Stand-in for the platform's NotUpToDateException: a save of an object someone else changed meanwhile.
package com.openpages.sdk.common;

import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;

public class NotUpToDateException extends OpenpagesException {

    public NotUpToDateException(long code, List<?> parameters) {
        super(code, parameters, null);
    }

    public NotUpToDateException(long code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }

    public NotUpToDateException(AuroraAccessToken token, List<?> parameters) {
        super(token, message(-20L, "The object was changed by someone else; reload it and try again."), null, parameters, null);
    }
}
