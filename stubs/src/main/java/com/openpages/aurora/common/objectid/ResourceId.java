// Stand-in for the platform's ResourceId: the id of a Resource, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class ResourceId extends ObjectId {

    public ResourceId(long id) {
        super(id);
    }
}
