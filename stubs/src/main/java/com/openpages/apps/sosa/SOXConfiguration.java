// Stand-in for the platform's compliance application settings: what the add-new wizard allows per object type, read from the settings.
package com.openpages.apps.sosa;

import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.metadata.ContentTypeId;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class SOXConfiguration {

    public static boolean canBeStandalone(ContentTypeId contentTypeId, HttpServletRequest request) { return canBeStandalone(contentTypeId, false, request); }

    public static boolean canBeStandalone(ContentTypeId contentTypeId, boolean forCreation, HttpServletRequest request) {
        return false;
    }

    public static String getAddNewMustCreateFromExistingStartingPath(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        return null;
    }

    public static List<Long> getParentPreferenceList(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        return null;
    }

    public static boolean isAddNewCreateFromExistingAllowed(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        return false;
    }

    public static boolean isAddNewCreateFromExistingRequired(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        return false;
    }

    public static boolean isAddNewEnabledForObjectType(HttpServletRequest request, ContentTypeId contentTypeId) {
        return false;
    }

    public static boolean isAddNewEnabledForObjectTypeAtLauchPoint(HttpServletRequest request, String settingPath, String objectTypeName) {
        return false;
    }

    public static boolean isDisallowedFromBeingPrimaryParent(String parentTypeName, String childTypeName) {
        return false;
    }
}
