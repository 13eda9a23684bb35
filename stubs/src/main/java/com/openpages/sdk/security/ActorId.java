// Stand-in for the platform's ActorId: the id of an actor (user or group), a long value equal by value.
package com.openpages.sdk.security;

import com.openpages.sdk.common.ObjectId;

public class ActorId extends ObjectId {

    public ActorId(long id) {
        super(id);
    }
}
