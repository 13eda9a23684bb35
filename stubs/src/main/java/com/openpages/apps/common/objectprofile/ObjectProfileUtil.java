// Stand-in for the platform web layer's profile helpers: profiles, their object types, views and fields.
package com.openpages.apps.common.objectprofile;

import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.security.ActorId;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.apache.struts.util.LabelValueBean;

public class ObjectProfileUtil {

    public static List<ObjectProfile> getActiveObjectProfiles(HttpServletRequest request) {
        return null;
    }

    public static ContentTypeId getContentTypeId(String objectTypeName, HttpServletRequest request) {
        return null;
    }

    public static List<ContentTypeId> getContentTypeIds(HttpServletRequest request) {
        return null;
    }

    public static List<ContentTypeId> getContentTypeIds(ObjectProfileId profileId) {
        return null;
    }

    public static int getDefaultColumnWidth(PropertyTypeField field) {
        return 0;
    }

    public static String getDisplayTypeName(IDisplayType displayType, HttpServletRequest request) {
        return null;
    }

    public static LabelValueBean getHomePageItem(String itemId, HttpServletRequest request) {
        return null;
    }

    public static Map<PropertyTypeId, ProfileFieldOrder> getProfileFieldOrders(HttpServletRequest request, ObjectProfileId profileId, ProfileViewId viewId) {
        return null;
    }

    public static Map<PropertyTypeId, ProfileFieldOrder> getViewAndControllerPropertyTypeIds(HttpServletRequest request, ObjectProfileId profileId, ProfileViewId viewId) {
        return null;
    }

    public static Map<PropertyTypeId, ProfileFieldOrder> getDetailViewPropertyTypeIds(HttpServletRequest request, String profileName, ContentTypeId contentTypeId) {
        return null;
    }

    public static List<IProfileView> getViewsBasedOnCategory(ProfileObjectType objectType, String category, HttpServletRequest request) {
        return null;
    }

    public static List<IProfileView> getViewsBasedOnCategory(ProfileObjectType objectType, String category, boolean includeDisabled, HttpServletRequest request) {
        return null;
    }

    public static ObjectProfile getObjectProfile(HttpServletRequest request, ObjectProfileId profileId) {
        return null;
    }

    public static String getProfileInfoJson(HttpServletRequest request, ActorId actorId) {
        return null;
    }
}
