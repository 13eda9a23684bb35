// Stand-in for the platform's InvalidMembershipException: a membership that cannot be (an actor in itself, or a group in its own member).
package com.openpages.sdk.security;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class InvalidMembershipException extends OpenpagesException {

    public InvalidMembershipException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
