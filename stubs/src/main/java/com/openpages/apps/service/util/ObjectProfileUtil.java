// Stand-in for the platform's profile helpers: the object types of a profile and the paths of a view.
package com.openpages.apps.service.util;

import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;

public class ObjectProfileUtil {

    public static String getObjectTypePaths(IProfileView view) {
        return null;
    }

    public static ProfileObjectType getProfileObjectType(ObjectProfile profile, String objectTypeName) {
        return null;
    }

    public static boolean hasDirectRelationToParentInView(IProfileView view) {
        return false;
    }
}
