// Stand-in for the platform's profile object type id: a long value, equal by value.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;

public class ProfileObjectTypeId extends ObjectId {

    public ProfileObjectTypeId(long id) {
        super(id);
    }
}
