// Stand-in for the platform's AdminServiceException: a failure of the administration service.
package com.openpages.aurora.service.admin;

import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.security.AuroraAccessToken;

public class AdminServiceException extends AuroraException {

    public AdminServiceException(AuroraAccessToken token, int errorCode, Throwable cause) {
        super(token, errorCode, cause);
    }
}
