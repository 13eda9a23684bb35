// Stand-in for the platform's SecurityServiceException: a failure of the security service.
package com.openpages.aurora.service.security;

import com.openpages.aurora.service.common.AuroraException;

public class SecurityServiceException extends AuroraException {

    public SecurityServiceException(AuroraAccessToken token, int errorCode, Throwable cause) {
        super(token, errorCode, cause);
    }
}
