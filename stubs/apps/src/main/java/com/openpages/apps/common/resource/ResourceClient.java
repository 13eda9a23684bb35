// Stand-in for the platform web layer's resource client: objects, folders, files and reporting periods read and moved through the signed-in user's repository.
package com.openpages.apps.common.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.session.OPAppSession;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.ResourceTypeId;
import com.openpages.sdk.search.ConditionEvaluator;
import com.openpages.sdk.security.ActorId;

public class ResourceClient {

    /** The id of the current state of the repository (the current reporting period). */
    private static final long CURRENT_LABEL = -1L;

    private static RepositoryService repository(HttpServletRequest request) {
        return HttpContext.getRepositoryService(request);
    }

    public static Resource getResource(ResourceId resourceId, HttpServletRequest request) {
        return repository(request).getResource(resourceId);
    }

    /** The object as of a reporting period (null = the current one); a period that does not exist fails. */
    public static Resource getResource(ResourceId resourceId, LabelId labelId, HttpServletRequest request) {
        if (labelId != null) {
            repository(request).getLabel(labelId);
        }
        return repository(request).getResource(resourceId);
    }

    public static Resource getResource(ResourceId resourceId, ResourceOptions options, HttpServletRequest request) {
        return repository(request).getResource(resourceId, options);
    }

    public static Resource getResource(String fullPath, HttpServletRequest request) {
        return repository(request).getResource(fullPath);
    }

    /** The object carrying only the values of the given fields. */
    public static Resource getResourceProperties(ResourceId resourceId, List<PropertyTypeId> propertyTypeIds, LabelId labelId,
            HttpServletRequest request) {
        Resource resource = getResource(resourceId, labelId, request);
        if (resource.getLatestVersion() != null) {
            for (Bundle bundle : resource.getLatestVersion().getBundles()) {
                ArrayList<Property> kept = new ArrayList<Property>();
                for (Property property : bundle.getProperties()) {
                    if (propertyTypeIds.contains(property.getPropertyId())) {
                        kept.add(property);
                    }
                }
                bundle.setProperties(kept);
            }
        }
        return resource;
    }

    /** The primary parent object; null for an object without one. */
    public static Resource getPrimaryParent(ResourceId resourceId, HttpServletRequest request) {
        ResourceId parentId = repository(request).getPrimaryParentId(resourceId);
        return parentId == null ? null : repository(request).getResource(parentId);
    }

    /** The objects of the type stored below the folder (its sub-folders included) that the user may read. */
    @SuppressWarnings("unchecked")
    public static List<Resource> findResources(ResourceId folderId, ContentTypeId contentTypeId, LabelId labelId,
            HttpServletRequest request) {
        HierFindResourceOptions options = new HierFindResourceOptions();
        options.setReturnType(contentTypeId);
        options.setScopeFolderPath(RepositoryStore.getInstance().getResource(folderId, null).getFullPath());
        options.setIncludeSubFolders(true);
        options.setCheckAclFor(1);
        options.setLabelId(labelId);
        return new ArrayList<Resource>(repository(request).findResources(options));
    }

    /** The root folder of the repository, where every user's searches start (whatever the folder's own access). */
    public static ResourceSummary getRootFolder(HttpServletRequest request) {
        repository(request).getResourceId("/");
        return RepositoryStore.getInstance().getResource("/", null);
    }

    public static ResourceSummary getSummary(String fullPath, HttpServletRequest request) {
        return repository(request).getResourceSummary(fullPath);
    }

    /** Whether the user has the access ("canRead", "canWrite", "canDelete", "canAssociate") to the object. */
    public static boolean hasAccess(Resource resource, String access, HttpServletRequest request) {
        Acl acl = repository(request).getEffectiveResourceAcl(HttpContext.getUserContext(request).getUser().getActorId(),
                resource.getResourceId());
        Object granted = ConditionEvaluator.property(acl, access);
        return granted instanceof Integer && ((Integer) granted).intValue() == 1;
    }

    /** Moves objects of a self-contained (hierarchical) type into the target folder. */
    public static void moveHierarchicalResources(ResourceId[] resourceIds, ResourceId targetFolderId, HttpServletRequest request) {
        move(resourceIds, targetFolderId, request);
    }

    /** Moves compliance objects of other types into the target folder. */
    public static void moveOtherComplianceObjects(ResourceId[] resourceIds, ResourceId targetFolderId, HttpServletRequest request) {
        move(resourceIds, targetFolderId, request);
    }

    private static void move(ResourceId[] resourceIds, ResourceId targetFolderId, HttpServletRequest request) {
        ArrayList<ResourceId> ids = new ArrayList<ResourceId>();
        for (ResourceId id : resourceIds) {
            ids.add(id);
        }
        repository(request).validateMoveResources(ids, targetFolderId);
        for (ResourceId id : ids) {
            repository(request).moveResource(id, targetFolderId);
        }
    }

    public static Label getLabel(LabelId labelId, HttpServletRequest request) {
        return repository(request).getLabel(labelId);
    }

    public static ArrayList<Label> getLabels(HttpServletRequest request) {
        return new ArrayList<Label>(repository(request).getLabelList());
    }

    /** The reporting periods an object exists in: the current one, and those made since the object was created. */
    public static ArrayList<Label> getLabels(ResourceId resourceId, HttpServletRequest request) {
        ResourceSummary summary = repository(request).getResourceSummary(resourceId);
        ArrayList<Label> labels = new ArrayList<Label>();
        for (Label label : repository(request).getLabelList()) {
            if (label.getLabelId().getId() == CURRENT_LABEL || !label.getCreationDate().before(summary.getCreationDate())) {
                labels.add(label);
            }
        }
        return labels;
    }

    public static LabelId getReportingPeriodSelection(HttpServletRequest request) {
        return com.openpages.apps.common.util.RequestUtil.getLabelId(request);
    }

    // ---------------------------------------------------------------- files of the web layer (configurations)

    /** The signed-in user as the store knows callers; none (the system) without a session. */
    private static RepositoryStore.Caller caller(HttpServletRequest request) {
        OPAppSession session = request == null ? null : HttpContext.getOpenpagesSession(request);
        if (session == null) {
            return null;
        }
        return new RepositoryStore.Caller(session.getUserName(),
                new ActorId(session.getAuroraSession().getUserId().getId()));
    }

    /** The file at the path; null when there is none. */
    public static Resource findFile(String fullPath, HttpServletRequest request) {
        // the store holds its seed (the configuration files among it) once a repository service was made
        new RepositoryService(null);
        RepositoryStore store = RepositoryStore.getInstance();
        try {
            return store.getResource(fullPath, caller(request));
        }
        catch (ResourceNotFoundException e) {
            return null;
        }
    }

    public static byte[] readFile(Resource file, HttpServletRequest request) {
        RepositoryStore store = RepositoryStore.getInstance();
        store.getResource(file.getResourceId(), caller(request));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            store.getFileLocation(file.getResourceId(), null).read(out);
        }
        catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file.getFullPath(), e);
        }
        return out.toByteArray();
    }

    /** Stores the content as the file at the path: a new version of an existing file, else a new file (and its folders). */
    public static void writeFile(String fullPath, byte[] content, HttpServletRequest request) {
        RepositoryStore store = RepositoryStore.getInstance();
        Resource existing = findFile(fullPath, request);
        if (existing != null) {
            store.update(existing, new ByteArrayInputStream(content), false, caller(request));
            return;
        }
        int slash = fullPath.lastIndexOf('/');
        Resource file = new Resource();
        file.setName(fullPath.substring(slash + 1));
        file.setResourceTypeId(new ResourceTypeId(RepositoryStore.FILE_TYPE));
        file.setParentFolderId(store.ensureFolder(slash <= 0 ? "/" : fullPath.substring(0, slash)));
        store.create(file, new ByteArrayInputStream(content), caller(request));
    }

    public static void deleteFile(String fullPath, HttpServletRequest request) {
        Resource existing = findFile(fullPath, request);
        if (existing != null) {
            RepositoryStore.getInstance().delete(existing.getResourceId(), caller(request));
        }
    }

    /** The files of the folder; none when the folder does not exist. */
    public static List<ResourceSummary> listFiles(String folderPath, HttpServletRequest request) {
        RepositoryStore store = RepositoryStore.getInstance();
        Resource folder = findFile(folderPath, request);
        if (folder == null) {
            return new ArrayList<ResourceSummary>();
        }
        FolderListOptions options = new FolderListOptions();
        options.setIncludeFiles();
        return store.listFolder(folder.getResourceId(), options, caller(request));
    }
}
