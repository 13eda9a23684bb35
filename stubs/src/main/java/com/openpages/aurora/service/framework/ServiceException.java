// Stand-in for the platform's ServiceException: a failure inside a platform service bean, with its message and cause.
package com.openpages.aurora.service.framework;

import com.openpages.aurora.service.common.AuroraException;

public class ServiceException extends AuroraException {

    public ServiceException(String message, Exception cause) {
        super(null, 0, null, message, cause);
    }

    public ServiceException(Exception cause) {
        super(null, 0, null, cause == null ? null : cause.toString(), cause);
    }
}
