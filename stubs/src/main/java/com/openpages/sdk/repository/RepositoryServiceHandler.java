// Stand-in for the platform's repository service handler: does the repository operations on the store for a session's user; the delegate factory runs the triggers around it.
package com.openpages.sdk.repository;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.FileTypeSummary;
import com.openpages.sdk.trigger.ATrigger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RepositoryServiceHandler implements IRepositoryServiceHandler {

    private final OpenpagesSession session;
    private final RepositoryStore store = RepositoryStore.getInstance();

    public RepositoryServiceHandler(OpenpagesSession session) {
        this.session = session;
    }

    private RepositoryStore.Caller caller() {
        return RepositoryService.callerOf(session);
    }

    /** An object saved without a file type gets the file type of its name's extension (".txt" for objects). */
    private Resource withFileType(Resource resource) {
        String name = resource.getName();
        if (resource.getContentTypeId() != null && resource.getFileTypeId() == null && name != null && name.lastIndexOf('.') > 0) {
            List<FileTypeSummary> types = session.getMetaDataService().getFileTypesByFileExtension(name.substring(name.lastIndexOf('.') + 1));
            if (types != null && !types.isEmpty()) {
                resource.setFileTypeId(types.get(0).getFileTypeId());
            }
        }
        return resource;
    }

    @Override
    @ATrigger(operations = {"create.object"})
    public ResourceSummary createResource(Resource resource, InputStream content) {
        return store.create(withFileType(resource), content, caller());
    }

    @Override
    @ATrigger(operations = {"create.object"})
    public ResourceSummary createResource(Resource resource, InputStream content, ResourceModificationOptions options) {
        return store.create(withFileType(resource), content, caller());
    }

    @Override
    @ATrigger(operations = {"create.object.with.relations"})
    public ResourceSummary createResourceWithRelations(Resource resource, InputStream content, ResourceId[] additionalParents,
            ResourceId[] children, ResourceModificationOptions options) {
        Resource created = store.create(withFileType(resource), content, caller());
        SetId set = new SetId(RepositoryStore.DEFAULT_SET);
        if (additionalParents != null) {
            for (ResourceId parent : additionalParents) {
                store.associate(set, parent, created.getResourceId(), caller());
            }
        }
        if (children != null) {
            for (ResourceId child : children) {
                store.associate(set, created.getResourceId(), child, caller());
            }
        }
        return store.getResource(created.getResourceId(), caller());
    }

    @Override
    @ATrigger(operations = {"update.object"})
    public Resource updateResource(Resource resource, InputStream content) {
        return store.update(resource, content, true, caller());
    }

    @Override
    @ATrigger(operations = {"update.object"})
    public Resource updateResource(Resource resource, InputStream content, ResourceUpdateOptions options) {
        return store.update(resource, content, options == null || options.getUpdateResouceName(), caller());
    }

    @Override
    @ATrigger(operations = {"update.object"})
    public Resource checkinFile(Resource resource, InputStream content) {
        store.update(resource, content, true, caller());
        return store.setCheckedOut(resource.getResourceId(), caller(), false);
    }

    @Override
    public Resource checkinFile(ResourceId resourceId) {
        return store.setCheckedOut(resourceId, caller(), false);
    }

    @Override
    @ATrigger(operations = {"delete.objects"})
    public void deleteResource(ResourceId resourceId) {
        store.delete(resourceId, caller());
    }

    @Override
    @ATrigger(operations = {"delete.objects"})
    public void deleteAssociatedResource(SetId setId, ResourceId resourceId, ArrayList<ContentTypeId> cascadeContentTypeIds) {
        store.deleteAssociated(setId, resourceId, cascadeContentTypeIds, caller());
    }

    @Override
    @ATrigger(operations = {"associate.objects"})
    public void addAssociationsToSet(SetId setId, ResourceId parentId, List<ResourceId> childIds) {
        for (ResourceId childId : childIds) {
            store.associate(setId, parentId, childId, caller());
        }
    }

    @Override
    @ATrigger(operations = {"associate.objects"})
    public void addAssociationsToSet(SetId setId, List<ResourceId> parentIds, ResourceId childId) {
        for (ResourceId parentId : parentIds) {
            store.associate(setId, parentId, childId, caller());
        }
    }

    @Override
    @ATrigger(operations = {"disassociate.objects"})
    public void removeAssociationsFromSet(SetId setId, ResourceId parentId, List<ResourceId> childIds) {
        for (ResourceId childId : childIds) {
            store.dissociate(setId, parentId, childId, caller());
        }
    }

    @Override
    @ATrigger(operations = {"disassociate.objects"})
    public void removeAssociationsFromSet(SetId setId, List<ResourceId> parentIds, ResourceId childId) {
        for (ResourceId parentId : parentIds) {
            store.dissociate(setId, parentId, childId, caller());
        }
    }

    @Override
    @ATrigger(operations = {"reassign.primary.parent"})
    public void reassignPrimaryAssociation(SetId setId, ResourceId parentId, ResourceId childId) {
        store.reassignPrimary(setId, parentId, childId, caller());
    }

    @Override
    @ATrigger(operations = {"copy.objects"})
    public ResourceId copyAssociatedResource(SetId setId, ResourceId sourceId, ResourceId targetParentId, String newName,
            CopyOptions options) {
        return store.copyAssociated(setId, sourceId, targetParentId, newName, options == null ? new CopyOptions() : options, caller());
    }

    @Override
    @ATrigger(operations = {"move.object"})
    public void moveResource(ResourceId resourceId, ResourceId targetFolderId) {
        store.move(resourceId, targetFolderId, caller());
    }

    @Override
    @ATrigger(operations = {"move.objects"})
    public void moveAssociatedResource(SetId setId, ResourceId resourceId, ResourceId newParentId, MoveOptions options) {
        store.moveAssociated(setId, resourceId, newParentId, options == null ? new MoveOptions() : options, caller());
    }

    @Override
    @ATrigger(operations = {"rename.object"})
    public void renameResource(ResourceId resourceId, String newName) {
        store.rename(resourceId, newName, caller());
    }

    @Override
    @ATrigger(operations = {"rename.objects"})
    public void renameAssociatedResource(SetId setId, ResourceId resourceId, ResourceId parentId, String newName, MoveOptions options) {
        store.rename(resourceId, newName, caller());
    }

    @Override
    @SuppressWarnings("rawtypes")
    @ATrigger(operations = {"search.objects"})
    public List findResources(HierFindResourceOptions options) {
        return store.find(options, caller());
    }

    @Override
    @ATrigger(operations = {"search.objects"})
    public ResourceNode getNodes(SetId setId, ResourceId resourceId, NodeListOptions options) {
        return store.getNodes(setId, resourceId, Integer.MAX_VALUE, options, caller());
    }

    @Override
    @ATrigger(operations = {"search.objects"})
    public ResourceNode getNodes(SetId setId, ResourceId resourceId, int level, NodeListOptions options) {
        return store.getNodes(setId, resourceId, level, options, caller());
    }
}
