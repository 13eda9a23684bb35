// Stand-in for the platform web layer's resource client: objects, folders, files and reporting periods read through the signed-in user's repository.
package com.openpages.apps.common.resource;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;

public class ResourceClient {

    public static Resource getResource(ResourceId resourceId, HttpServletRequest request) {
        return null;
    }

    public static Resource getResource(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
        return null;
    }

    public static Resource getResource(ResourceId resourceId, ResourceOptions options, HttpServletRequest request) {
        return null;
    }

    public static Resource getResource(String fullPath, HttpServletRequest request) {
        return null;
    }

    public static Resource getResourceProperties(ResourceId resourceId, List<PropertyTypeId> propertyTypeIds, LabelId labelId,
            HttpServletRequest request) {
        return null;
    }

    public static Resource getPrimaryParent(ResourceId resourceId, HttpServletRequest request) {
        return null;
    }

    public static List<Resource> findResources(ResourceId folderId, ContentTypeId contentTypeId, LabelId labelId,
            HttpServletRequest request) {
        return new ArrayList<Resource>();
    }

    public static ResourceSummary getRootFolder(HttpServletRequest request) {
        return null;
    }

    public static ResourceSummary getSummary(String fullPath, HttpServletRequest request) {
        return null;
    }

    public static boolean hasAccess(Resource resource, String access, HttpServletRequest request) {
        return false;
    }

    public static void moveHierarchicalResources(ResourceId[] resourceIds, ResourceId targetFolderId, HttpServletRequest request) {
    }

    public static void moveOtherComplianceObjects(ResourceId[] resourceIds, ResourceId targetFolderId, HttpServletRequest request) {
    }

    public static Label getLabel(LabelId labelId, HttpServletRequest request) {
        return null;
    }

    public static ArrayList<Label> getLabels(HttpServletRequest request) {
        return new ArrayList<Label>();
    }

    /** The reporting periods an object exists in. */
    public static ArrayList<Label> getLabels(ResourceId resourceId, HttpServletRequest request) {
        return new ArrayList<Label>();
    }

    public static LabelId getReportingPeriodSelection(HttpServletRequest request) {
        return com.openpages.apps.common.util.RequestUtil.getLabelId(request);
    }

    /** The file at the path; null when there is none. */
    public static Resource findFile(String fullPath, HttpServletRequest request) {
        return null;
    }

    public static byte[] readFile(Resource file, HttpServletRequest request) {
        return new byte[0];
    }

    public static void writeFile(String fullPath, byte[] content, HttpServletRequest request) {
    }

    public static void deleteFile(String fullPath, HttpServletRequest request) {
    }

    public static List<ResourceSummary> listFiles(String folderPath, HttpServletRequest request) {
        return new ArrayList<ResourceSummary>();
    }
}
