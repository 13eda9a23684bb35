// Stand-in for the platform's object profile id: a long value, equal by value.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;

public class ObjectProfileId extends ObjectId {

    public ObjectProfileId(long id) {
        super(id);
    }
}
