// Stand-in for the platform's PasswordPolicyException: a password the password policy refuses.
package com.openpages.sdk.security;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class PasswordPolicyException extends OpenpagesException {

    public PasswordPolicyException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
