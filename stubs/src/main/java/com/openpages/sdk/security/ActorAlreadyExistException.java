// Stand-in for the platform's ActorAlreadyExistException: a user or group name that is already taken.
package com.openpages.sdk.security;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class ActorAlreadyExistException extends OpenpagesException {

    public ActorAlreadyExistException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
