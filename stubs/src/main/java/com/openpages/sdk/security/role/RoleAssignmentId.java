// Stand-in for the platform's RoleAssignmentId: the id of a role assignment, a long value equal by value.
package com.openpages.sdk.security.role;

import com.openpages.sdk.common.ObjectId;

public class RoleAssignmentId extends ObjectId {

    public RoleAssignmentId(long id) {
        super(id);
    }
}
