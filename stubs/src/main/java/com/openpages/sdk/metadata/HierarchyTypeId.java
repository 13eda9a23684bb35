// Stand-in for the platform's hierarchy type id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class HierarchyTypeId extends ObjectId {

    public HierarchyTypeId(long id) {
        super(id);
    }
}
