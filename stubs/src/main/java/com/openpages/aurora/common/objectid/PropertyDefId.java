// Stand-in for the platform's PropertyDefId: the id of a PropertyDef, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class PropertyDefId extends ObjectId {

    public PropertyDefId(long id) {
        super(id);
    }
}
