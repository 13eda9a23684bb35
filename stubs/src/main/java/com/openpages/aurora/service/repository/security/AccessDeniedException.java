// Stand-in for the platform's repository AccessDeniedException: a repository call the user has no access for.
package com.openpages.aurora.service.repository.security;

import com.openpages.aurora.service.repository.RepositoryServiceException;

import java.util.List;

public class AccessDeniedException extends RepositoryServiceException {

    public AccessDeniedException(int errorCode, List<Object> parameters) {
        super(errorCode, parameters);
    }
}
