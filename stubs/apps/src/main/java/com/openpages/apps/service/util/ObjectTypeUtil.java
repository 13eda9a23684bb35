// Stand-in for the platform's object type helpers: the icon of a type and the parent/child types its enabled associations allow.
package com.openpages.apps.service.util;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import java.util.ArrayList;
import java.util.List;

public class ObjectTypeUtil {

    /** The association kind of a reference (a link that is not part of the hierarchy). */
    static final int REFERENCE_ASSOCIATION = 3;

    /** The folder of the object type icons, one folder per type category. */
    static final String ICON_FOLDER = "/images/rev/objects/";

    public static String determineIconPath(int categoryId, String objectTypeName) { return determineIconPath(categoryId, objectTypeName, ""); }

    /** The icon of the type: "/images/rev/objects/category&lt;N&gt;/&lt;type&gt;&lt;size&gt;.png". */
    public static String determineIconPath(int categoryId, String objectTypeName, String sizeExtension) {
        return ICON_FOLDER + "category" + categoryId + "/" + objectTypeName + (sizeExtension == null ? "" : sizeExtension) + ".png";
    }

    /** The types the type's enabled associations lead to: children (direction 1) or parents (direction 2). */
    public static List<ContentTypeId> getEnabledAssociatedObjectTypeIds(ContentTypeId contentTypeId, int direction, OpenpagesSession session) {
        return associated(contentTypeId, direction, session, true);
    }

    /** As getEnabledAssociatedObjectTypeIds, leaving out reference associations. */
    public static List<ContentTypeId> getEnabledNonRefAssociatedObjectTypeIds(ContentTypeId contentTypeId, int direction, OpenpagesSession session) {
        return associated(contentTypeId, direction, session, false);
    }

    private static List<ContentTypeId> associated(ContentTypeId contentTypeId, int direction, OpenpagesSession session,
            boolean withReferences) {
        ContentTypeAssociationMap map = session.getMetaDataService().getContentTypeAssociations();
        List<ContentTypeAssociation> rules = direction == 2 ? map.getParentContentTypeRules(contentTypeId)
                : map.getChildContentTypeRules(contentTypeId);
        List<ContentTypeId> types = new ArrayList<ContentTypeId>();
        for (ContentTypeAssociation rule : rules) {
            if (rule.getIsSupported() == 1 && (withReferences || rule.getType() != REFERENCE_ASSOCIATION)) {
                ContentTypeId other = direction == 2 ? rule.getParentId() : rule.getChildId();
                if (!types.contains(other)) {
                    types.add(other);
                }
            }
        }
        return types;
    }
}
