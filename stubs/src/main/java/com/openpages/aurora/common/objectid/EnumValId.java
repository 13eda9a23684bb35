// Stand-in for the platform's EnumValId: the id of a EnumVal, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class EnumValId extends ObjectId {

    public EnumValId(long id) {
        super(id);
    }
}
