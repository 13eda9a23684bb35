// Stand-in for the platform's profile helpers: the object type of a profile by name, a view's object type paths and whether a child view's type hangs directly below its parent view's type.
package com.openpages.apps.service.util;

import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationCache;

public class ObjectProfileUtil {

    private static final IProfileView.AttributeType[] PATH_LISTS = { IProfileView.AttributeType.HIERARCHY_PATH_LIST,
            IProfileView.AttributeType.HIERARCHY_PATH_LIST_2, IProfileView.AttributeType.HIERARCHY_PATH_LIST_3,
            IProfileView.AttributeType.HIERARCHY_PATH_LIST_4 };

    /** The view's object type paths ("1/2/3,1/4/3"), its path list settings joined; null when it has none. */
    public static String getObjectTypePaths(IProfileView view) {
        StringBuilder paths = new StringBuilder();
        for (IProfileView.AttributeType attribute : PATH_LISTS) {
            String value = view.getExtendedAttribute(attribute);
            if (value != null && !value.trim().isEmpty()) {
                if (paths.length() > 0) {
                    paths.append(',');
                }
                paths.append(value.trim());
            }
        }
        return paths.length() == 0 ? null : paths.toString();
    }

    /** The object type of the profile with that name; null when the profile has none. */
    public static ProfileObjectType getProfileObjectType(ObjectProfile profile, String objectTypeName) {
        for (ProfileObjectType objectType : profile.getObjectTypes()) {
            if (objectType.getName().equals(objectTypeName)) {
                return objectType;
            }
        }
        return null;
    }

    /** Whether the child view's object type is a direct child (in an enabled association) of its parent view's type. */
    public static boolean hasDirectRelationToParentInView(IProfileView view) {
        ProfileViewId parentViewId = view instanceof FieldView ? ((FieldView) view).getParentId() : null;
        if (parentViewId == null) {
            return false;
        }
        for (ObjectProfile profile : ObjectProfileCache.getProfiles()) {
            ProfileObjectType child = objectType(profile, view.getObjectTypeId());
            IProfileView parentView = child == null ? null : ObjectProfileCache.getView(profile.getObjectProfileId(), parentViewId);
            if (parentView != null) {
                ProfileObjectType parent = objectType(profile, parentView.getObjectTypeId());
                ContentTypeAssociation association = ContentTypeAssociationCache.getAllRelations()
                        .getContentTypeAssociation(parent.getContentTypeId(), child.getContentTypeId());
                return association != null && association.getIsSupported() == 1;
            }
        }
        return false;
    }

    private static ProfileObjectType objectType(ObjectProfile profile, ProfileObjectTypeId objectTypeId) {
        for (ProfileObjectType objectType : profile.getObjectTypes()) {
            if (objectType.getObjectTypeId().equals(objectTypeId)) {
                return objectType;
            }
        }
        return null;
    }
}
