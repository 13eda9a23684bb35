// Stand-in for the platform's profile view id: a long value, equal by value.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;

public class ProfileViewId extends ObjectId {

    public ProfileViewId(long id) {
        super(id);
    }
}
