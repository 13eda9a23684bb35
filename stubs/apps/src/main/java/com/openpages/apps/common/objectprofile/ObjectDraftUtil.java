// Stand-in for the platform's draft helper: the draft flag field ("OPSS-Shared:Draft") of an object type in the user's profile, set on save.
package com.openpages.apps.common.objectprofile;

import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ObjectDraftUtil {

    public static final String DRAFT_FIELD = "OPSS-Shared:Draft";

    private static final String DRAFT_GROUP = DRAFT_FIELD.substring(0, DRAFT_FIELD.indexOf(':'));

    private static final String DRAFT_NAME = DRAFT_FIELD.substring(DRAFT_FIELD.indexOf(':') + 1);

    /** Sets the draft flag in the fields to save, adding its field group when they lack it. */
    public static void updateDraftPropertyValue(HttpServletRequest request, boolean saveAsDraft, List<Bundle> bundles) {
        Bundle group = null;
        for (Bundle bundle : bundles) {
            if (DRAFT_GROUP.equals(bundle.getBundleType().getName())) {
                group = bundle;
            }
        }
        if (group == null) {
            BundleType type = MetadataCache.getBundleType(DRAFT_GROUP);
            group = BundlePropertyUtil.createBundle(type);
            bundles.add(group);
        }
        Property draft = group.getProperty(DRAFT_NAME);
        draft.setValue(Boolean.valueOf(saveAsDraft));
    }

    /** Whether the object type has the draft flag field in the user's profile. */
    public static boolean isDraftPropertyInProfile(String objectTypeName, HttpServletRequest request) {
        ProfileObjectType objectType = AdminClient.getObjectProfile(request)
                .getObjectType(MetadataCache.getContentType(objectTypeName).getContentTypeId());
        if (objectType == null) {
            return false;
        }
        for (PropertyTypeField field : objectType.getFields()) {
            if (DRAFT_GROUP.equals(field.getBundleName()) && DRAFT_NAME.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }
}
