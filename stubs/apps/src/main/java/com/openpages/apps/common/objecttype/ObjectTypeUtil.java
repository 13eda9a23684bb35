// Stand-in for the platform web layer's object type helpers: types, their file extensions and whether a type is self-contained or a master type (by setting).
package com.openpages.apps.common.objecttype;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.FileExtension;
import com.openpages.sdk.metadata.FileTypeSummary;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ObjectTypeUtil {

    public static ContentType getContentType(HttpServletRequest request, ContentTypeId contentTypeId) {
        return HttpContext.getMetadataService(request).getContentType(contentTypeId);
    }

    /** The extensions of the file types the object type accepts. */
    public static List<FileExtension> getValidFileExtensions(ContentType contentType) {
        List<FileExtension> extensions = new ArrayList<FileExtension>();
        for (FileTypeSummary fileType : contentType.getFileTypes()) {
            extensions.add(new FileExtension(fileType.getFileExtension()));
        }
        return extensions;
    }

    public static boolean isSelfContainedOrMasterObjectType(ContentType contentType) {
        return com.openpages.sdk.application.util.ObjectTypeUtil.isMaster(contentType.getContentTypeId())
                || com.openpages.sdk.application.util.ObjectTypeUtil.isSelfContained(contentType.getName());
    }
}
