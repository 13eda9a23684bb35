// Stand-in for the platform's EnumTypeId: the id of a EnumType, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class EnumTypeId extends ObjectId {

    public EnumTypeId(long id) {
        super(id);
    }
}
