// Stand-in for the platform's RoleAssignmentFailedException: a role that could not be assigned.
package com.openpages.sdk.security.role;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class RoleAssignmentFailedException extends OpenpagesException {

    public RoleAssignmentFailedException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
