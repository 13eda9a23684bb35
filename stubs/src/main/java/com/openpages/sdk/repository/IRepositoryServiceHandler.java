// Stand-in for the platform's IRepositoryServiceHandler: the repository operations triggers run around (each names its trigger operation).
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.trigger.ATrigger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public interface IRepositoryServiceHandler {

    @ATrigger(operations = {"create.object"})
    ResourceSummary createResource(Resource resource, InputStream content);

    @ATrigger(operations = {"create.object"})
    ResourceSummary createResource(Resource resource, InputStream content, ResourceModificationOptions options);

    @ATrigger(operations = {"create.object.with.relations"})
    ResourceSummary createResourceWithRelations(Resource resource, InputStream content, ResourceId[] additionalParents,
            ResourceId[] children, ResourceModificationOptions options);

    @ATrigger(operations = {"update.object"})
    Resource updateResource(Resource resource, InputStream content);

    @ATrigger(operations = {"update.object"})
    Resource updateResource(Resource resource, InputStream content, ResourceUpdateOptions options);

    @ATrigger(operations = {"update.object"})
    Resource checkinFile(Resource resource, InputStream content);

    Resource checkinFile(ResourceId resourceId);

    @ATrigger(operations = {"delete.objects"})
    void deleteResource(ResourceId resourceId);

    @ATrigger(operations = {"delete.objects"})
    void deleteAssociatedResource(SetId setId, ResourceId resourceId, ArrayList<ContentTypeId> cascadeContentTypeIds);

    @ATrigger(operations = {"associate.objects"})
    void addAssociationsToSet(SetId setId, ResourceId parentId, List<ResourceId> childIds);

    @ATrigger(operations = {"associate.objects"})
    void addAssociationsToSet(SetId setId, List<ResourceId> parentIds, ResourceId childId);

    @ATrigger(operations = {"disassociate.objects"})
    void removeAssociationsFromSet(SetId setId, ResourceId parentId, List<ResourceId> childIds);

    @ATrigger(operations = {"disassociate.objects"})
    void removeAssociationsFromSet(SetId setId, List<ResourceId> parentIds, ResourceId childId);

    @ATrigger(operations = {"reassign.primary.parent"})
    void reassignPrimaryAssociation(SetId setId, ResourceId parentId, ResourceId childId);

    @ATrigger(operations = {"copy.objects"})
    ResourceId copyAssociatedResource(SetId setId, ResourceId sourceId, ResourceId targetParentId, String newName, CopyOptions options);

    @ATrigger(operations = {"move.object"})
    void moveResource(ResourceId resourceId, ResourceId targetFolderId);

    @ATrigger(operations = {"move.objects"})
    void moveAssociatedResource(SetId setId, ResourceId resourceId, ResourceId newParentId, MoveOptions options);

    @ATrigger(operations = {"rename.object"})
    void renameResource(ResourceId resourceId, String newName);

    @ATrigger(operations = {"rename.objects"})
    void renameAssociatedResource(SetId setId, ResourceId resourceId, ResourceId parentId, String newName, MoveOptions options);

    @SuppressWarnings("rawtypes")
    @ATrigger(operations = {"search.objects"})
    List findResources(HierFindResourceOptions options);

    @ATrigger(operations = {"search.objects"})
    ResourceNode getNodes(SetId setId, ResourceId resourceId, NodeListOptions options);

    @ATrigger(operations = {"search.objects"})
    ResourceNode getNodes(SetId setId, ResourceId resourceId, int level, NodeListOptions options);
}
