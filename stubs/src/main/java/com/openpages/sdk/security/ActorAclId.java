// Stand-in for the platform's ActorAclId: the id of an actor ACL (one group-administration grant), a long value equal by value.
package com.openpages.sdk.security;

import com.openpages.sdk.common.ObjectId;

public class ActorAclId extends ObjectId {

    public ActorAclId(long id) {
        super(id);
    }
}
