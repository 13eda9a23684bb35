// Stand-in for the platform's profile field id: a long value, equal by value.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;

public class ProfileFieldId extends ObjectId {

    public ProfileFieldId(long id) {
        super(id);
    }
}
