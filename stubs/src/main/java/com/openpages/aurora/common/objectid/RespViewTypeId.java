// Stand-in for the platform's RespViewTypeId: the id of a RespViewType, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class RespViewTypeId extends ObjectId {

    public RespViewTypeId(long id) {
        super(id);
    }
}
