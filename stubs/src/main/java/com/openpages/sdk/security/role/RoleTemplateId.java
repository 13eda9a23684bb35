// Stand-in for the platform's RoleTemplateId: the id of a role template, a long value equal by value.
package com.openpages.sdk.security.role;

import com.openpages.sdk.common.ObjectId;

public class RoleTemplateId extends ObjectId {

    public RoleTemplateId(long id) {
        super(id);
    }
}
