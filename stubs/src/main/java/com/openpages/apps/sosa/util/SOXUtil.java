// Stand-in for the platform's compliance helpers: copy options and copies of object trees, relative paths and system fields.
package com.openpages.apps.sosa.util;

import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class SOXUtil {

    public static CopyOptions createCopyOptions(boolean copyAttachments, boolean copyIssues, boolean copyTopObjectOnly, int conflictResolution, HttpServletRequest request) {
        return null;
    }

    public static void copySubtree(HttpServletRequest request, SetId setId, String selection, ResourceSummary parent, String objectTypeName, CopyOptions options, boolean useProcess) {
    }

    public static void copySubtree(HttpServletRequest request, SetId setId, String[] selection, ResourceSummary parent, String objectTypeName, CopyOptions options, boolean useProcess) {
    }

    public static String getRelativePath(String objectTypeName, boolean includeName, ResourceSummary summary, HttpServletRequest request) {
        return null;
    }

    public static String getRelativePath(String objectTypeName, boolean includeName, boolean includeFolder, Resource resource, HttpServletRequest request) {
        return null;
    }

    public static String getRelativePath(String objectTypeName, Resource resource, HttpServletRequest request) {
        return null;
    }

    public static PropertyTypeId getSystemPropertyTypeId(String fieldName, HttpServletRequest request) {
        return null;
    }

    public static boolean isFilterViewEnabled(List<IProfileView> views) {
        return false;
    }
}
