// Stand-in for the platform's RoleTemplateAclId: the id of one object-type grant of a role template, a long value equal by value.
package com.openpages.sdk.security.role;

import com.openpages.sdk.common.ObjectId;

public class RoleTemplateAclId extends ObjectId {

    public RoleTemplateAclId(long id) {
        super(id);
    }
}
