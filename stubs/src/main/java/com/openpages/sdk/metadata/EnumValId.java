// Stand-in for the platform's enumeration value id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class EnumValId extends ObjectId {

    public EnumValId(long id) {
        super(id);
    }
}
