// Stand-in for the platform's field id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class PropertyTypeId extends ObjectId {

    public PropertyTypeId(long id) {
        super(id);
    }
}
