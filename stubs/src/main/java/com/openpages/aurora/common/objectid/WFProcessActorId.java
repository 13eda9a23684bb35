// Stand-in for the platform's WFProcessActorId: the id of a WFProcessActor row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFProcessActorId extends ObjectId {

    public WFProcessActorId(long id) {
        super(id);
    }
}
