// Stand-in for the platform's RepositoryServiceException: a failure of the repository service.
package com.openpages.aurora.service.repository;

import com.openpages.aurora.service.common.AuroraException;

import java.util.List;

public class RepositoryServiceException extends AuroraException {

    public RepositoryServiceException(Exception cause) {
        super(null, 0, null, cause == null ? null : cause.toString(), cause);
    }

    public RepositoryServiceException(String message, Exception cause) {
        super(null, 0, null, message, cause);
    }

    public RepositoryServiceException(int errorCode, List<Object> parameters) {
        super(null, errorCode, parameters, null, null);
    }

    public RepositoryServiceException(int errorCode, String message, Throwable cause) {
        super(null, errorCode, null, message, cause);
    }
}
