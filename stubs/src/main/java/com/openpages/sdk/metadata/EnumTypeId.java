// Stand-in for the platform's enumeration id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class EnumTypeId extends ObjectId {

    public EnumTypeId(long id) {
        super(id);
    }
}
