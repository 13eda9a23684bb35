// Stand-in for the platform's profile view helper: a view of a profile, through the session's admin service.
package com.openpages.apps.service.util;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;

public class ObjectProfileViewUtil {

    public static IProfileView getView(ProfileViewId viewId, ObjectProfileId profileId, OpenpagesSession session) {
        return session.getAdminService().getObjectProfileView(profileId, viewId);
    }
}
