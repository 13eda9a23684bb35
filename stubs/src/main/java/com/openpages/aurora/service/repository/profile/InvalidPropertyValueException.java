// Stand-in for the platform's InvalidPropertyValueException: a field value the object's profile does not allow.
package com.openpages.aurora.service.repository.profile;

import com.openpages.aurora.service.repository.RepositoryServiceException;

import java.util.List;

public class InvalidPropertyValueException extends RepositoryServiceException {

    public InvalidPropertyValueException(int errorCode, List<Object> parameters) {
        super(errorCode, parameters);
    }
}
