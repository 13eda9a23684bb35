// Stand-in for the platform's repository InvalidArgumentException: a repository call given an argument it cannot take.
package com.openpages.aurora.service.repository;

import java.util.List;

public class InvalidArgumentException extends RepositoryServiceException {

    public InvalidArgumentException(int errorCode, List<Object> parameters) {
        super(errorCode, parameters);
    }
}
