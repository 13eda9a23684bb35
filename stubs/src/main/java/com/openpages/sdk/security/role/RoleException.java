// Stand-in for the platform's RoleException: a role assignment or revocation that failed.
package com.openpages.sdk.security.role;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class RoleException extends OpenpagesException {

    public RoleException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
