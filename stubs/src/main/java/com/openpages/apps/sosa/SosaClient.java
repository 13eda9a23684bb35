// Stand-in for the platform's compliance application client: summaries, attached files, associations and deletions of objects.
package com.openpages.apps.sosa;

import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class SosaClient {

    public static boolean canAssociateWithLockedObject(String referenceTypeName, String associatedTypeName, HttpServletRequest request) {
        return false;
    }

    public static void deleteMilestone(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
    }

    public static void deleteSosaItem(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
    }

    public static List<Resource> getAttachedFiles(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
        return null;
    }

    public static LabelId getReportingPeriodSelection(HttpServletRequest request) {
        return null;
    }

    public static ResourceSummary getSummary(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
        return null;
    }

    public static void saveAssociation(ResourceId parentId, List<ResourceId> childIds, HttpServletRequest request) {
    }

    public static void saveAssociation(List<ResourceId> parentIds, ResourceId childId, HttpServletRequest request) {
    }
}
