// Stand-in for the platform's WFActivityInstanceId: the id of a WFActivityInstance, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFActivityInstanceId extends ObjectId {

    public WFActivityInstanceId(long id) {
        super(id);
    }
}
