// Stand-in for the platform's SolutionVerId: the id of a SolutionVer, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SolutionVerId extends ObjectId {

    public SolutionVerId(long id) {
        super(id);
    }
}
