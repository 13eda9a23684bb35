// Stand-in for the platform web layer's object type helpers: types, file extensions and the self-contained/master types from the settings.
package com.openpages.apps.common.objecttype;

import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.FileExtension;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ObjectTypeUtil {

    public static ContentType getContentType(HttpServletRequest request, ContentTypeId contentTypeId) {
        return null;
    }

    public static List<FileExtension> getValidFileExtensions(ContentType contentType) {
        return null;
    }

    public static boolean isSelfContainedOrMasterObjectType(ContentType contentType) {
        return false;
    }
}
