// Stand-in for the platform's RespViewVersionId: the id of a RespViewVersion, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class RespViewVersionId extends ObjectId {

    public RespViewVersionId(long id) {
        super(id);
    }
}
