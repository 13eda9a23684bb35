// Stand-in for the platform's SchdOPJobConfigurationId: the id of a SchdOPJobConfiguration row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SchdOPJobConfigurationId extends ObjectId {

    public SchdOPJobConfigurationId(long id) {
        super(id);
    }
}
