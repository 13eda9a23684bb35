// Stand-in for the platform's MemberAlreadyExistException: an actor that is already a member of the group.
package com.openpages.sdk.security;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class MemberAlreadyExistException extends OpenpagesException {

    public MemberAlreadyExistException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
