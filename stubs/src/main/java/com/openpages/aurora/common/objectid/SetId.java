// Stand-in for the platform's SetId: the id of a Set, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class SetId extends ObjectId {

    public SetId(long id) {
        super(id);
    }
}
