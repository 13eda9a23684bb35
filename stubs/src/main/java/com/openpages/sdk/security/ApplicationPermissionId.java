// Stand-in for the platform's ApplicationPermissionId: the id of an application permission, a long value equal by value.
package com.openpages.sdk.security;

import com.openpages.sdk.common.ObjectId;

public class ApplicationPermissionId extends ObjectId {

    public ApplicationPermissionId(long id) {
        super(id);
    }
}
