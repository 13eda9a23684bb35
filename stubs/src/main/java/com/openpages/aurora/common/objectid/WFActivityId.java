// Stand-in for the platform's WFActivityId: the id of a WFActivity, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFActivityId extends ObjectId {

    public WFActivityId(long id) {
        super(id);
    }
}
