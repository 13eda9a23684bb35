// Stand-in for the platform's object type helpers: icons and the enabled parent/child types of a type.
package com.openpages.apps.service.util;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.ContentTypeId;
import java.util.List;

public class ObjectTypeUtil {

    public static String determineIconPath(int categoryId, String objectTypeName) { return determineIconPath(categoryId, objectTypeName, ""); }

    public static String determineIconPath(int categoryId, String objectTypeName, String sizeExtension) {
        return null;
    }

    public static List<ContentTypeId> getEnabledAssociatedObjectTypeIds(ContentTypeId contentTypeId, int direction, OpenpagesSession session) {
        return null;
    }

    public static List<ContentTypeId> getEnabledNonRefAssociatedObjectTypeIds(ContentTypeId contentTypeId, int direction, OpenpagesSession session) {
        return null;
    }
}
