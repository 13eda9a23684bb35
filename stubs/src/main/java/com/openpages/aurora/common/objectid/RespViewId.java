// Stand-in for the platform's RespViewId: the id of a RespView, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class RespViewId extends ObjectId {

    public RespViewId(long id) {
        super(id);
    }
}
