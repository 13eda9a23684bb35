// Stand-in for the platform's SolutionContentTypeId: the id of a SolutionContentType, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SolutionContentTypeId extends ObjectId {

    public SolutionContentTypeId(long id) {
        super(id);
    }
}
