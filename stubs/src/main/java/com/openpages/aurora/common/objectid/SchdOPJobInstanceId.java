// Stand-in for the platform's SchdOPJobInstanceId: the id of a SchdOPJobInstance row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SchdOPJobInstanceId extends ObjectId {

    public SchdOPJobInstanceId(long id) {
        super(id);
    }
}
