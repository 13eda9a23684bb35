// Stand-in for the platform's ObjectUtil: builds a new object for a folder, and finds the folder a new child object goes in below its parent.
package com.openpages.sdk.application.util;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.InvalidPropertyException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.ResourceTypeId;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjectUtil {

    /** Whether the type is listed in the setting "/OpenPages/Common/Self Contained Object Types". */
    public static boolean isSelfContainedObjectType(String contentTypeName) {
        String types = Registry.getStringValue("/OpenPages/Common/Self Contained Object Types", "");
        return StringUtil.split(types, ",").contains(contentTypeName);
    }

    /**
     * A new, unsaved object of the type in the folder, with the fields given and the comment on its version. An object
     * of a type holding files keeps its name as given (its file type's extension is set by the caller); a name blank
     * before its extension is refused.
     */
    public static Resource populateResource(String name, String title, String description, String comment, List<Bundle> bundles,
            String contentTypeName, ResourceId folderId, OpenpagesSession session) {
        ContentType type = MetadataCache.getContentType(contentTypeName);
        boolean file = !type.getFileTypes().isEmpty();
        String base = name == null || name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
        if (file && !StringUtil.isGood(base)) {
            throw new InvalidPropertyException(InvalidPropertyException.DEFAULT, Arrays.asList("name", name));
        }
        Resource resource = new Resource();
        resource.setName(file ? name : ObjectNameUtil.assembleResourceName(name));
        resource.setTitle(title);
        resource.setDescription(description);
        resource.setContentTypeId(type.getContentTypeId());
        resource.setResourceTypeId(new ResourceTypeId(1L));
        resource.setParentFolderId(folderId);
        Version version = new Version();
        version.setComment(comment);
        if (bundles != null) {
            version.setBundles(new ArrayList<Bundle>(bundles));
        }
        ArrayList<Version> versions = new ArrayList<Version>();
        versions.add(version);
        resource.setVersions(versions);
        return resource;
    }

    /**
     * The folder a new object of the child type goes in below the parent: the child type's root folder followed by
     * the parent's folder path below the parent type's root folder, e.g. "/Risks" + "/Acme" for a parent in
     * "/Entities/Acme".
     */
    public static String determineDefaultFolder(ContentTypeId childTypeId, ContentTypeId parentTypeId, ResourceId parentId,
            boolean createFolders, OpenpagesSession session) {
        RepositoryService repository = session.getRepositoryService();
        ResourceSummary parent = repository.getResourceSummary(parentId);
        ResourceId folderId = determineDefaultFolderSummary(childTypeId, parentTypeId, parent, createFolders, session);
        return folderId == null ? null : repository.getResourceSummary(folderId).getFullPath();
    }

    public static ResourceId determineDefaultFolderSummary(ContentTypeId childTypeId, ContentTypeId parentTypeId,
            ResourceSummary parent, boolean createFolders, OpenpagesSession session) {
        ContentType childType = MetadataCache.getContentType(childTypeId);
        String path = childType.getRootFolderPath();
        if (parent != null && parentTypeId != null) {
            String parentRoot = MetadataCache.getContentType(parentTypeId).getRootFolderPath();
            String parentPath = parent.getFullPath();
            int slash = parentPath.lastIndexOf('/');
            String parentFolder = slash <= 0 ? "" : parentPath.substring(0, slash);
            if (parentFolder.startsWith(parentRoot)) {
                path = path + parentFolder.substring(parentRoot.length());
            }
        }
        RepositoryService repository = session.getRepositoryService();
        if (createFolders) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(path);
            return repository.createFolders(paths).get(0).getResourceId();
        }
        return repository.getResourceId(path);
    }
}
