// Stand-in for the platform web layer's object helpers: ids, addresses, lock owners, paths and error arguments of objects.
package com.openpages.apps.common.util;

import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ResourceUtil {

    public static ResourceId getResourceId(Long id) { return id == null ? null : new ResourceId(id.longValue()); }

    public static String getViewObjectUrlTemplate(HttpServletRequest request) {
        return null;
    }

    public static String getViewFileAttachmentUrlTemplate(HttpServletRequest request) {
        return null;
    }

    public static String getViewObjectUrl(Resource resource, HttpServletRequest request) {
        return null;
    }

    public static boolean isCheckedOutByCurrentUser(ResourceSummary summary, HttpServletRequest request) {
        return false;
    }

    public static Object[] determineErrorArguments(Throwable error, Object extra, HttpServletRequest request) {
        return null;
    }

    public static List<Resource> getAssociationStructureValues(Resource resource, boolean parents, LabelId labelId, HttpServletRequest request) {
        return null;
    }

    public static String getOrphanStatus(Resource resource, boolean primaryOnly, HttpServletRequest request) {
        return null;
    }
}
