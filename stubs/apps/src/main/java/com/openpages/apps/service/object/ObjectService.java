// Stand-in for the platform's object service: creates objects (through the project's own create command), locks, unlocks, updates and reads the associated objects, for a session.
package com.openpages.apps.service.object;

import java.util.ArrayList;
import java.util.List;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.application.LockUtil;
import com.ibm.openpages.api.service.local.resource.actions.CreateActionOptions;
import com.ibm.openpages.api.service.local.resource.command.CreateGRCObjectCommand;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.metadata.FileTypeSummary;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.SetId;

public class ObjectService {

    /** The default association set. */
    static final long DEFAULT_SET = 1L;

    private final OpenpagesSession session;

    public ObjectService(OpenpagesSession session) { this.session = session; }

    /** Locks the object (and the child types the lock settings name) for the session's user. */
    public void lock(ResourceId resourceId) {
        LockUtil.writeLockTree(resourceId, new SetId(DEFAULT_SET), session.getRepositoryService(), session.getMetaDataService());
    }

    /** Removes the lock set on the object; an object without one is left as it is. */
    public void unlock(ResourceId resourceId) {
        LockUtil.unlockTree(resourceId, new SetId(DEFAULT_SET), session.getRepositoryService());
    }

    public Resource update(Resource resource) {
        return session.getRepositoryService().updateResource(resource, null);
    }

    /**
     * Creates the object below its parent (the type's root folder, or the options' folder), with its additional parents,
     * children and attached file; without a name, a file's object takes the file's name.
     */
    public Resource create(String name, List<Bundle> bundles, String objectTypeName, CreateObjectOptions options) throws Exception {
        CreateActionOptions actionOptions = new CreateActionOptions();
        actionOptions.setFolderFullPath(options.getFolderFullPath() != null ? options.getFolderFullPath()
                : session.getMetaDataService().getContentType(objectTypeName).getRootFolderPath());
        actionOptions.setParentObjectId(options.getParentObjectId());
        actionOptions.setDescription(options.getDescription());
        actionOptions.setComment(options.getComment());
        actionOptions.setRetryIfDuplicate(options.getRetryIfDuplicate());
        actionOptions.setAdditionalParents(ids(options.getAdditionalParentObjectIds()));
        actionOptions.setChildren(ids(options.getChildObjectIds()));
        String objectName = name;
        if (options.getFileName() != null) {
            String fileName = options.getFileName();
            if (objectName == null || objectName.trim().isEmpty()) {
                objectName = fileName;
            }
            int dot = fileName.lastIndexOf('.');
            List<FileTypeSummary> fileTypes = dot < 0 ? null
                    : session.getMetaDataService().getFileTypesByFileExtension(fileName.substring(dot + 1));
            if (fileTypes != null && !fileTypes.isEmpty()) {
                actionOptions.setFileTypeId(fileTypes.get(0).getFileTypeId());
            }
        }
        CreateGRCObjectCommand command = new CreateGRCObjectCommand(objectName, bundles, objectTypeName, actionOptions,
                options.getFileStream(), Long.valueOf(options.getFileSize()), session);
        TransactionWrapper.execute(command, session);
        return command.getNewResource();
    }

    private static List<Id> ids(ResourceId[] resourceIds) {
        if (resourceIds == null) {
            return null;
        }
        List<Id> ids = new ArrayList<Id>();
        for (ResourceId resourceId : resourceIds) {
            ids.add(Helper.convert(resourceId));
        }
        return ids;
    }

    /**
     * The objects directly associated with the object (children for association type 1, parents for 2) that the options
     * select, by object type.
     */
    public AssociatedObjects retrieveAssociated(ResourceId resourceId, ProfileViewId viewId, ObjectProfileId profileId, int associationType, int viewTypeId, LabelId labelId, NodeListOptions options) {
        if (associationType == 2) {
            options.setBottomUp();
        }
        else {
            options.setTopDown();
        }
        ResourceNode root = session.getRepositoryService().getNodes(new SetId(DEFAULT_SET), resourceId, 1, options);
        AssociatedObjects associated = new AssociatedObjects();
        for (ResourceNode node : root.getAssociations()) {
            associated.add(associationType, node.getResource());
        }
        return associated;
    }
}
