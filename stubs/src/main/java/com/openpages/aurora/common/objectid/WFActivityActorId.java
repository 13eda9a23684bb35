// Stand-in for the platform's WFActivityActorId: the id of a WFActivityActor row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFActivityActorId extends ObjectId {

    public WFActivityActorId(long id) {
        super(id);
    }
}
