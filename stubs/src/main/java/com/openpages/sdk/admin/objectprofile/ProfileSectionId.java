// Stand-in for the platform's profile section id: a long value, equal by value.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;

public class ProfileSectionId extends ObjectId {

    public ProfileSectionId(long id) {
        super(id);
    }
}
