// Stand-in for the platform's SchdOPJobInstanceProcId: the id of a SchdOPJobInstanceProc, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SchdOPJobInstanceProcId extends ObjectId {

    public SchdOPJobInstanceProcId(long id) {
        super(id);
    }
}
