// Stand-in for the platform's compliance application client: summaries, attached files, associations and deletions (through the project's delete command) of objects.
package com.openpages.apps.sosa;

import com.ibm.openpages.api.service.local.application.ApplicationUtils;
import com.ibm.openpages.api.service.local.resource.command.DeleteResourceCommand;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class SosaClient {

    /** The default association set. */
    static final long DEFAULT_SET = 1L;

    /** The kind of object type whose objects are files. */
    static final int FILE_KIND = 1;

    /** Whether objects of the child type may be associated with a locked parent of the parent type (by setting). */
    public static boolean canAssociateWithLockedObject(String referenceTypeName, String associatedTypeName, HttpServletRequest request) throws Exception {
        return ApplicationUtils.canAssociateWithLockedObject(referenceTypeName, associatedTypeName);
    }

    public static void deleteMilestone(ResourceId resourceId, LabelId labelId, HttpServletRequest request) throws Exception {
        delete(resourceId, labelId, request);
    }

    public static void deleteSosaItem(ResourceId resourceId, LabelId labelId, HttpServletRequest request) throws Exception {
        delete(resourceId, labelId, request);
    }

    /** Deletes the object as of the reporting period (null = the current one), with what its type's delete takes along. */
    private static void delete(ResourceId resourceId, LabelId labelId, HttpServletRequest request) throws Exception {
        OpenpagesSession session = HttpContext.getOpenpagesSession(request);
        if (labelId != null) {
            session.getRepositoryService().getLabel(labelId);
        }
        TransactionWrapper.execute(new DeleteResourceCommand(session, resourceId), session);
    }

    /** The objects of a file type associated below the object. */
    public static List<Resource> getAttachedFiles(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
        NodeListOptions options = new NodeListOptions();
        options.setTopDown();
        options.setLabelId(labelId);
        ResourceNode root = HttpContext.getRepositoryService(request).getNodes(new SetId(DEFAULT_SET), resourceId, 1, options);
        List<Resource> files = new ArrayList<Resource>();
        for (ResourceNode node : root.getAssociations()) {
            ContentTypeSummary type = node.getResource().getContentTypeId() == null ? null
                    : MetadataCache.getContentType(node.getResource().getContentTypeId());
            if (type != null && type.getType() == FILE_KIND) {
                files.add(node.getResource());
            }
        }
        return files;
    }

    public static LabelId getReportingPeriodSelection(HttpServletRequest request) {
        return RequestUtil.getLabelId(request);
    }

    public static ResourceSummary getSummary(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
        RepositoryService repository = HttpContext.getRepositoryService(request);
        if (labelId != null) {
            repository.getLabel(labelId);
        }
        return repository.getResourceSummary(resourceId);
    }

    /** Associates the children below the parent. */
    public static void saveAssociation(ResourceId parentId, List<ResourceId> childIds, HttpServletRequest request) {
        HttpContext.getRepositoryService(request).addAssociationsToSet(new SetId(DEFAULT_SET), parentId, childIds);
    }

    /** Associates the child below each of the parents. */
    public static void saveAssociation(List<ResourceId> parentIds, ResourceId childId, HttpServletRequest request) {
        HttpContext.getRepositoryService(request).addAssociationsToSet(new SetId(DEFAULT_SET), parentIds, childId);
    }
}
