// Stand-in for the platform's MLConfigId: the id of a MLConfig, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class MLConfigId extends ObjectId {

    public MLConfigId(long id) {
        super(id);
    }
}
