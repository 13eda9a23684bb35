// Stand-in for the platform's WFProcessInstanceId: the id of a WFProcessInstance, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFProcessInstanceId extends ObjectId {

    public WFProcessInstanceId(long id) {
        super(id);
    }
}
