// Stand-in for the platform's compliance helpers: copy options and copies of object trees (at once or as a copy process), paths of objects below their type's folder, system fields and filter views.
package com.openpages.apps.sosa.util;

import com.ibm.openpages.api.service.local.resource.process.CopyMoveResourceProcessOptions;
import com.ibm.openpages.api.service.local.resource.process.CopyResourceProcess;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class SOXUtil {

    static final String ISSUE_TYPE = "SOXIssue";

    /** The kind of object type whose objects are files. */
    static final int FILE_KIND = 1;

    /**
     * Copy options: the name clash rule, and the children that go along: the object's hierarchy (unless only the top
     * object is copied), its attached files and its issues, as asked.
     */
    public static CopyOptions createCopyOptions(boolean copyAttachments, boolean copyIssues, boolean copyTopObjectOnly, int conflictResolution, HttpServletRequest request) {
        CopyOptions options = new CopyOptions();
        options.setConflictResolution(conflictResolution);
        ArrayList<ContentTypeId> types = new ArrayList<ContentTypeId>();
        for (ContentTypeSummary type : MetadataCache.getContentTypes()) {
            boolean file = type.getType() == FILE_KIND;
            boolean issue = ISSUE_TYPE.equals(type.getName());
            if ((file && copyAttachments) || (issue && copyIssues) || (!file && !issue && !copyTopObjectOnly)) {
                types.add(type.getContentTypeId());
            }
        }
        options.includeContentTypes(types);
        return options;
    }

    /** Copies one object (a business entity, under the new name given) below the parent. */
    public static void copySubtree(HttpServletRequest request, SetId setId, String selection, ResourceSummary parent, String objectTypeName, CopyOptions options, boolean useProcess) throws Exception {
        List<ResourceId> ids = new ArrayList<ResourceId>();
        ids.add(new ResourceId(Long.parseLong(selection.trim())));
        copy(request, setId, ids, parent, ObjectNameUtil.assembleResourceName(objectTypeName), true, options, useProcess);
    }

    /** Copies the objects, keeping their names, below the parent. */
    public static void copySubtree(HttpServletRequest request, SetId setId, String[] selection, ResourceSummary parent, String objectTypeName, CopyOptions options, boolean useProcess) throws Exception {
        List<ResourceId> ids = new ArrayList<ResourceId>();
        for (String id : selection) {
            ids.add(new ResourceId(Long.parseLong(id.trim())));
        }
        copy(request, setId, ids, parent, null, false, options, useProcess);
    }

    /** At once, or as a copy process launched through the admin service. */
    private static void copy(HttpServletRequest request, SetId setId, List<ResourceId> ids, ResourceSummary parent, String newName,
            boolean entityCopy, CopyOptions options, boolean useProcess) throws Exception {
        OpenpagesSession session = HttpContext.getOpenpagesSession(request);
        if (useProcess) {
            session.getAdminService().launchProcess(new CopyResourceProcess(setId, ids, parent.getResourceId(),
                    RequestUtil.getLabelId(request), newName, Boolean.valueOf(entityCopy), options,
                    new CopyMoveResourceProcessOptions(), session));
            return;
        }
        RepositoryService repository = session.getRepositoryService();
        for (ResourceId id : ids) {
            repository.copyAssociatedResource(setId, id, parent.getResourceId(), newName, options);
        }
    }

    public static String getRelativePath(String objectTypeName, boolean includeName, ResourceSummary summary, HttpServletRequest request) {
        return relativePath(objectTypeName, includeName, false, summary);
    }

    public static String getRelativePath(String objectTypeName, boolean includeName, boolean includeFolder, Resource resource, HttpServletRequest request) {
        return relativePath(objectTypeName, includeName, includeFolder, resource);
    }

    public static String getRelativePath(String objectTypeName, Resource resource, HttpServletRequest request) {
        return relativePath(objectTypeName, true, false, resource);
    }

    /**
     * The object's path below its type's root folder ("Acme/Risk1"), or its whole path with includeFolder; with or
     * without its own name (shown without the ".txt" of objects).
     */
    private static String relativePath(String objectTypeName, boolean includeName, boolean includeFolder, ResourceSummary summary) {
        String path = summary.getFullPath();
        int slash = path.lastIndexOf('/');
        String folder = slash < 0 ? "" : path.substring(0, slash);
        if (!includeFolder) {
            String root = MetadataCache.getContentType(objectTypeName).getRootFolderPath();
            folder = root != null && folder.startsWith(root) ? folder.substring(root.length()) : folder;
        }
        if (folder.startsWith("/")) {
            folder = folder.substring(1);
        }
        if (!includeName) {
            return folder;
        }
        String name = ObjectNameUtil.getDisplayName(summary);
        return folder.isEmpty() ? name : folder + "/" + name;
    }

    /** A field of the "System Fields" group, by name. */
    public static PropertyTypeId getSystemPropertyTypeId(String fieldName, HttpServletRequest request) {
        MetaDataService metaDataService = HttpContext.getMetadataService(request);
        return metaDataService.getPropertyTypeId(metaDataService.getBundleTypeId("System Fields"), fieldName);
    }

    /** Whether one of the views is an enabled filtered list. */
    public static boolean isFilterViewEnabled(List<IProfileView> views) {
        for (IProfileView view : views) {
            if (!view.getIsDisabled() && "Filtered List".equals(view.getViewTypeName())) {
                return true;
            }
        }
        return false;
    }
}
