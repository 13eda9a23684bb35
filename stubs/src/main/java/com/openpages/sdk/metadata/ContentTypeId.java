// Stand-in for the platform's object type id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class ContentTypeId extends ObjectId {

    public ContentTypeId(long id) {
        super(id);
    }
}
