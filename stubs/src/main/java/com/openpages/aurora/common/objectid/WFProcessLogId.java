// Stand-in for the platform's WFProcessLogId: the id of a WFProcessLog row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFProcessLogId extends ObjectId {

    public WFProcessLogId(long id) {
        super(id);
    }
}
