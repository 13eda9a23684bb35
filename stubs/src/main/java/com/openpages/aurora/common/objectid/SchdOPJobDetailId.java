// Stand-in for the platform's SchdOPJobDetailId: the id of a SchdOPJobDetail, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SchdOPJobDetailId extends ObjectId {

    public SchdOPJobDetailId(long id) {
        super(id);
    }
}
