// Stand-in for the platform's SchdOPJobScheduleId: the id of a SchdOPJobSchedule, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SchdOPJobScheduleId extends ObjectId {

    public SchdOPJobScheduleId(long id) {
        super(id);
    }
}
