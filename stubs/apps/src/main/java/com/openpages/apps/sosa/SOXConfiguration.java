// Stand-in for the platform's compliance application settings: what the add-new wizard allows per object type, from the settings and the type associations.
package com.openpages.apps.sosa;

import com.openpages.apps.common.security.SecurityUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.util.ObjectTypeUtil;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationCache;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class SOXConfiguration {

    /** The settings of the add-new wizard; per object type below "&lt;type&gt;/". */
    static final String ADD_NEW = "/OpenPages/Applications/GRCM/Add New Wizard/";

    static final String DISABLED_TYPES = ADD_NEW + "Object Types Disabled";

    public static boolean canBeStandalone(ContentTypeId contentTypeId, HttpServletRequest request) { return canBeStandalone(contentTypeId, false, request); }

    /** Whether objects of the type may exist without a parent: none of its enabled parent associations asks for one. */
    public static boolean canBeStandalone(ContentTypeId contentTypeId, boolean forCreation, HttpServletRequest request) {
        for (ContentTypeAssociation rule : ContentTypeAssociationCache.getAllRelations().getParentContentTypeRules(contentTypeId)) {
            if (rule.getIsSupported() == 1 && rule.getMinParents() > 0) {
                return false;
            }
        }
        return true;
    }

    /** The folder the objects to create from are searched in (setting ".../&lt;type&gt;/Create From Existing Starting Path"); null for anywhere. */
    public static String getAddNewMustCreateFromExistingStartingPath(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        String path = Registry.getStringValue(ADD_NEW + typeName(contentTypeId) + "/Create From Existing Starting Path", "");
        return StringUtil.isGood(path) ? path.trim() : null;
    }

    /**
     * The parent types offered first, in order: the setting ".../&lt;type&gt;/Parent Preference" (type names), else the type's
     * enabled parent types in the profile's order.
     */
    public static List<Long> getParentPreferenceList(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        List<Long> preference = new ArrayList<Long>();
        String setting = Registry.getStringValue(ADD_NEW + typeName(contentTypeId) + "/Parent Preference", "");
        if (StringUtil.isGood(setting)) {
            for (String name : StringUtil.split(setting, ",")) {
                ContentType type = MetadataCache.getContentType(name);
                if (type != null) {
                    preference.add(type.getContentTypeId().getId());
                }
            }
            return preference;
        }
        List<ContentTypeId> parents = ObjectTypeUtil.getEnabledNonRefAssociatedObjectTypeIds(contentTypeId, 2,
                HttpContext.getOpenpagesSession(request));
        for (ProfileObjectType objectType : profile.getObjectTypes()) {
            if (parents.contains(objectType.getContentTypeId())) {
                preference.add(objectType.getContentTypeId().getId());
            }
        }
        return preference;
    }

    /** Setting ".../&lt;type&gt;/Allow Create From Existing" (default yes). */
    public static boolean isAddNewCreateFromExistingAllowed(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        return Registry.getBooleanValue(ADD_NEW + typeName(contentTypeId) + "/Allow Create From Existing", true);
    }

    /** Setting ".../&lt;type&gt;/Must Create From Existing" (default no). */
    public static boolean isAddNewCreateFromExistingRequired(ObjectProfile profile, ContentTypeId contentTypeId, HttpServletRequest request) {
        return Registry.getBooleanValue(ADD_NEW + typeName(contentTypeId) + "/Must Create From Existing", false);
    }

    /** Whether the type is missing from the setting ".../Object Types Disabled". */
    public static boolean isAddNewEnabledForObjectType(HttpServletRequest request, ContentTypeId contentTypeId) {
        return !StringUtil.split(Registry.getStringValue(DISABLED_TYPES, ""), ",").contains(typeName(contentTypeId));
    }

    /** Whether the launch point setting (type names, "All" for every type) leaves the type enabled. */
    public static boolean isAddNewEnabledForObjectTypeAtLauchPoint(HttpServletRequest request, String settingPath, String objectTypeName) {
        Set<String> disabled = SecurityUtil.getDisabledObjectTypesAtLauchPoint(request, settingPath);
        return !SecurityUtil.containAllTypesAtLauchPoint(disabled) && !disabled.contains(objectTypeName);
    }

    /** Whether the setting ".../&lt;child type&gt;/Disallowed Primary Parents" names the parent type. */
    public static boolean isDisallowedFromBeingPrimaryParent(String parentTypeName, String childTypeName) {
        return StringUtil.split(Registry.getStringValue(ADD_NEW + childTypeName + "/Disallowed Primary Parents", ""), ",")
                .contains(parentTypeName);
    }

    private static String typeName(ContentTypeId contentTypeId) {
        return MetadataCache.getContentType(contentTypeId).getName();
    }
}
