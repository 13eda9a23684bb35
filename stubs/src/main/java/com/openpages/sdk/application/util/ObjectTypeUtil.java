// Stand-in for the platform's ObjectTypeUtil: which object types are masters (each object in a folder of its own) or self-contained, by setting.
package com.openpages.sdk.application.util;

import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.util.StringUtil;

public class ObjectTypeUtil {

    public static boolean isMaster(ContentTypeId contentTypeId) {
        String types = Registry.getStringValue("/OpenPages/Common/Master Object Types", "SOXBusEntity");
        return contentTypeId != null && StringUtil.split(types, ",").contains(MetadataCache.getContentType(contentTypeId).getName());
    }

    public static boolean isSelfContained(String contentTypeName) {
        return ObjectUtil.isSelfContainedObjectType(contentTypeName);
    }
}
