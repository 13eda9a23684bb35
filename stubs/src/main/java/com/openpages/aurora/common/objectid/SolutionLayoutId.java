// Stand-in for the platform's SolutionLayoutId: the id of a SolutionLayout, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SolutionLayoutId extends ObjectId {

    public SolutionLayoutId(long id) {
        super(id);
    }
}
