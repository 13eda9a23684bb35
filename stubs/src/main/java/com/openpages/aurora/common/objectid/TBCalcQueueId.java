// Stand-in for the platform's TBCalcQueueId: the id of a TBCalcQueue, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBCalcQueueId extends ObjectId {

    public TBCalcQueueId(long id) {
        super(id);
    }
}
