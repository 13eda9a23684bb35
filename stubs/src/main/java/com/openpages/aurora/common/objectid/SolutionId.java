// Stand-in for the platform's SolutionId: the id of a Solution, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SolutionId extends ObjectId {

    public SolutionId(long id) {
        super(id);
    }
}
