// Stand-in for the platform's TagId: the id of a Tag, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TagId extends ObjectId {

    public TagId(long id) {
        super(id);
    }
}
