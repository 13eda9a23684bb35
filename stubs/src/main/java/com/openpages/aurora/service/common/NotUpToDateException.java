// Stand-in for the platform's NotUpToDateException: a save of something another user changed meanwhile.
package com.openpages.aurora.service.common;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.util.ArgumentList;

public class NotUpToDateException extends AuroraException {

    public NotUpToDateException(AuroraAccessToken token, ArgumentList parameters) {
        super(token, -20, parameters, null, null);
    }
}
