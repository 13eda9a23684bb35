// Stand-in for the platform's ActorId: the id of a Actor, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class ActorId extends ObjectId {

    public ActorId(long id) {
        super(id);
    }
}
