// Stand-in for the platform's OpenpagesSessionException: a session that is not (or no longer) signed in.
package com.openpages.sdk;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

public class OpenpagesSessionException extends OpenpagesException {

    public OpenpagesSessionException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, Throwable cause) {
        super(token, errorMessage, errorNumber, cause);
    }
}
