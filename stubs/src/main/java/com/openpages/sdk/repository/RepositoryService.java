// Stand-in for the platform's RepositoryService: a session's access to the repository store; the operations triggers watch go through the handler delegate.
package com.openpages.sdk.repository;

import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.store.WFProcessInstance_;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.SDKDelegateFactory;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.SearchPagingOptions;
import com.openpages.sdk.security.ActorId;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unlike the platform's service, which reads and writes the repository database, this stub keeps
 * all data in the store that RepositoryStore.getInstance() returns, and seeds that store for the
 * session's user in the constructor and again on most calls. Only the methods that
 * IRepositoryServiceHandler also declares go through the delegate the factory returns; every other
 * method here calls the store directly, so triggers hear nothing of those.
 */
public class RepositoryService {

    /** The id of the external key in the key store. */
    static final String EXTERNAL_KEY = "external";

    private final OpenpagesSession session;
    private final RepositoryStore store = RepositoryStore.getInstance();
    private IRepositoryServiceHandler handler;

    public RepositoryService(OpenpagesSession session) {
        this.session = session;
        store.seed(callerOf(session));
    }

    /** The user of a session as the store knows callers; the system (no session) may do anything. */
    static RepositoryStore.Caller callerOf(OpenpagesSession session) {
        if (session == null) {
            return null;
        }
        return new RepositoryStore.Caller(session.getUserName(), new ActorId(session.getAuroraSession().getUserId().getId()));
    }

    private RepositoryStore.Caller caller() {
        RepositoryStore.Caller caller = callerOf(session);
        store.seed(caller);
        return caller;
    }

    private IRepositoryServiceHandler handler() {
        caller();
        if (handler == null) {
            handler = (IRepositoryServiceHandler) SDKDelegateFactory.getDelegate(session, IRepositoryServiceHandler.class);
        }
        return handler;
    }

    // ---------------------------------------------------------------- reads

    public Resource getResource(ResourceId resourceId) {
        return store.getResource(resourceId, caller());
    }

    public Resource getResource(ResourceId resourceId, ResourceOptions options) {
        Resource resource = filtered(store.getResource(resourceId, caller()), options);
        return options == null ? resource : withStatus(resource, options.getIncludeActiveWorkflows(), options.getIncludeCalcStatus());
    }

    public Resource getResource(String fullPath, ResourceOptions options) {
        return getResource(store.getResourceId(fullPath), options);
    }

    /** Keeps the sub-resources the options' filters accept. */
    private static Resource filtered(Resource resource, ResourceOptions options) {
        if (options != null && options.getSubResourceOptions() != null) {
            resource.getSubResources().removeIf(subResource -> !options.getSubResourceOptions().accept(subResource));
        }
        return resource;
    }

    /**
     * Adds the workflows running on the resource (open or executing process instances) and whether calculations
     * wait for it in the calculation queue.
     */
    @SuppressWarnings("unchecked")
    private static <T extends ResourceSummary> T withStatus(T resource, boolean workflows, boolean calcStatus) {
        try {
            if (workflows) {
                Criteria criteria = new Criteria();
                criteria.addCondition("resourceId", "=", resource.getResourceId().toString());
                criteria.addCondition("state", "in", "(1,4)");
                List<WFProcessInstanceId> ids = new ArrayList<WFProcessInstanceId>();
                for (WFProcessInstance_ row : (List<WFProcessInstance_>) new PersistenceManager(1).query("WFProcessInstance_", criteria)) {
                    ids.add(row.getWFProcessInstanceId());
                }
                resource.setActiveWorkflowIds(ids);
            }
            if (calcStatus && resource instanceof Resource) {
                Resource full = (Resource) resource;
                List<?> queued = new PersistenceManager(1).query("TBCalcQueue_",
                        new Criteria("resourceId", "=", resource.getResourceId().toString()));
                full.setHasCalcInQueue(!queued.isEmpty());
                full.setHasCalcLogs(full.getCalcLogs() != null && !full.getCalcLogs().isEmpty());
            }
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot read the workflow and calculation state of " + resource.getResourceId(), e);
        }
        return resource;
    }

    public Resource getResource(String fullPath) {
        return store.getResource(fullPath, caller());
    }


    public ResourceSummary getResourceSummary(ResourceId resourceId) {
        return store.getResource(resourceId, caller()).summaryCopy();
    }

    public ResourceSummary getResourceSummary(String fullPath) {
        return store.getResource(fullPath, caller()).summaryCopy();
    }

    public ResourceId getResourceId(String fullPath) {
        caller();
        return store.getResourceId(fullPath);
    }

    /**
     * This stub ignores labelId and resolves the path in the current state, while the platform
     * resolves it as of the given label.
     */
    public ResourceId getResourceId(String fullPath, LabelId labelId) {
        caller();
        return store.getResourceId(fullPath);
    }

    public Resource getCheckedoutResource(ResourceId resourceId) {
        return store.getResource(resourceId, caller());
    }

    public Resource getCheckedoutResource(ResourceId resourceId, ResourceCheckoutOptions options) {
        return filtered(store.getResource(resourceId, caller()), options);
    }

    public ContentTypeSummary getContentType(ResourceId resourceId) {
        ContentTypeId id = store.getResource(resourceId, caller()).getContentTypeId();
        return id == null ? null : MetadataCache.getContentType(id);
    }

    public boolean isFolder(ResourceId resourceId) {
        return store.getResource(resourceId, caller()).getIsFolder();
    }

    public boolean isFile(ResourceId resourceId) {
        return !isFolder(resourceId);
    }

    public boolean exists(ResourceId resourceId) {
        caller();
        return store.peek(resourceId) != null;
    }

    public boolean exists(ResourceId parentFolderId, String name) {
        caller();
        return store.exists(parentFolderId, name);
    }

    public List<ResourceSummary> listFolder(ResourceId folderId, FolderListOptions options) {
        return store.listFolder(folderId, options == null ? new FolderListOptions() : options, caller());
    }

    public ResourceId getPrimaryParentId(ResourceId resourceId) {
        caller();
        return store.getPrimaryParentId(resourceId);
    }

    public int getIsOrphan(ResourceId resourceId, boolean checkAncestors) {
        caller();
        int status = store.getIsOrphan(resourceId,
                typeId -> !session.getMetaDataService().getContentTypeAssociations().getParentContentTypes(typeId).isEmpty());
        return checkAncestors || status < 2 ? status : 0;
    }

    public ResourceSet getSet(String name) {
        caller();
        return store.getSet(name);
    }

    public Label getLabel(String name) {
        caller();
        return store.getLabel(name);
    }

    public Label getLabel(LabelId labelId) {
        caller();
        return store.getLabel(labelId);
    }

    public ArrayList<ResourceLock> getLocks(ResourceId resourceId) {
        return store.getLocks(resourceId, caller());
    }

    public FileLocation getFileLocation(ResourceId resourceId, VersionId versionId) {
        store.getResource(resourceId, caller());
        return store.getFileLocation(resourceId, versionId);
    }

    /** The content as of a label; the store keeps the current state only, which label -1 names. */
    public FileLocation getFileLocation(ResourceId resourceId, LabelId labelId) {
        store.getLabel(labelId);
        return getFileLocation(resourceId, (VersionId) null);
    }

    public ResourceLog getAuditTrail(ResourceId resourceId, LogOptions options) {
        store.getResource(resourceId, caller());
        return store.getAuditTrail(resourceId, null, null);
    }

    public ResourceLog getAuditTrail(ResourceId resourceId, LogOptions options, LabelId labelId) {
        if (labelId != null) {
            store.getLabel(labelId);
        }
        return getAuditTrail(resourceId, options);
    }

    public ResourceLog getAuditTrail(ResourceId resourceId, Date from, Date to, LogOptions options) {
        store.getResource(resourceId, caller());
        return store.getAuditTrail(resourceId, from, to);
    }

    public ResourceNodeSummary getNodeSummary(SetId setId, ResourceId resourceId) {
        caller();
        return store.getNodeSummary(setId, resourceId);
    }

    /** The node summary; the store keeps one state, so the label id is not needed. */
    public ResourceNodeSummary getNodeSummary(SetId setId, ResourceId resourceId, long labelId) {
        return getNodeSummary(setId, resourceId);
    }

    public List<Label> getLabelList() {
        caller();
        return store.getLabels();
    }

    /** A large text kept apart from its field; the store keeps every text in its field, so there is none. */
    public String getLargeTextValue(LargeTextPropertyId largeTextPropertyId) {
        caller();
        throw new ResourceNotFoundException(largeTextPropertyId);
    }

    /** The answers (enumeration) of an enumeration-answers field, found by their id among the stored values. */
    public com.openpages.sdk.metadata.EnumType getEnumMetadataValue(com.openpages.sdk.common.ObjectId enumTypeId) {
        caller();
        return store.findEnumType(enumTypeId);
    }

    @SuppressWarnings("rawtypes")
    public List findResources(FindListOptions options) {
        return store.find(options, caller());
    }

    public List<ResourceSummary> findDeletedResources(List<Condition> conditions, SearchPagingOptions paging) {
        caller();
        return store.findDeleted(conditions, paging == null ? 1 : paging.getStartRow(),
                paging == null ? Integer.MAX_VALUE : paging.getEndRow());
    }

    // ---------------------------------------------------------------- access

    public Acl getEffectiveResourceAcl(ActorId actorId, ResourceId resourceId) {
        RepositoryStore.Caller caller = caller();
        String userName = null;
        if (caller != null && actorId != null && actorId.equals(caller.actorId)) {
            userName = caller.userName;
        }
        else if (actorId != null) {
            try {
                userName = session.getSecurityService().getUser(actorId).getName();
            }
            catch (RuntimeException e) {
                userName = null;
            }
        }
        return store.getEffectiveAcl(userName, actorId, resourceId);
    }

    /** Whether the user may create an object of the type in the folder below the parent object. */
    public boolean canCreate(ResourceId folderId, ResourceId parentId, ContentTypeId contentTypeId) {
        RepositoryStore.Caller caller = caller();
        if (!store.hasPermission(caller, RepositoryStore.WRITE)
                && (folderId == null || store.getEffectiveAcl(caller.userName, caller.actorId, folderId).getCanWrite().intValue() != 1)) {
            return false;
        }
        if (folderId != null && !store.getResource(folderId, caller).getIsFolder()) {
            return false;
        }
        return parentId == null || store.getLocks(parentId, caller).isEmpty();
    }

    /**
     * This stub ignores actorId and checks each type through canCreate for the session's own user
     * with no folder, whereas the platform answers for the given actor.
     */
    public List<ContentTypeId> canCreateObjectsForTypes(ActorId actorId, List<ContentTypeId> contentTypeIds, ResourceId parentId) {
        List<ContentTypeId> allowed = new ArrayList<ContentTypeId>();
        for (ContentTypeId id : contentTypeIds) {
            if (canCreate(null, parentId, id)) {
                allowed.add(id);
            }
        }
        return allowed;
    }

    // ---------------------------------------------------------------- changes through the handler

    public ResourceSummary createResource(Resource resource, InputStream content) {
        return handler().createResource(resource, content);
    }

    public ResourceSummary createResource(Resource resource, InputStream content, ResourceModificationOptions options) {
        return handler().createResource(resource, content, options);
    }

    public Resource updateResource(Resource resource, InputStream content) {
        return handler().updateResource(resource, content);
    }

    public Resource updateResource(Resource resource, InputStream content, ResourceUpdateOptions options) {
        return handler().updateResource(resource, content, options);
    }

    public Resource checkinFile(Resource resource, InputStream content) {
        return handler().checkinFile(resource, content);
    }

    public Resource checkinFile(ResourceId resourceId) {
        return handler().checkinFile(resourceId);
    }

    public void deleteResource(ResourceId resourceId) {
        handler().deleteResource(resourceId);
    }

    public void deleteAssociatedResource(SetId setId, ResourceId resourceId, ArrayList<ContentTypeId> cascadeContentTypeIds) {
        handler().deleteAssociatedResource(setId, resourceId, cascadeContentTypeIds);
    }

    public void addAssociationsToSet(SetId setId, ResourceId parentId, List<ResourceId> childIds) {
        handler().addAssociationsToSet(setId, parentId, childIds);
    }

    public void addAssociationsToSet(SetId setId, List<ResourceId> parentIds, ResourceId childId) {
        handler().addAssociationsToSet(setId, parentIds, childId);
    }

    public void removeAssociationsFromSet(SetId setId, ResourceId parentId, List<ResourceId> childIds) {
        handler().removeAssociationsFromSet(setId, parentId, childIds);
    }

    public void removeAssociationsFromSet(SetId setId, List<ResourceId> parentIds, ResourceId childId) {
        handler().removeAssociationsFromSet(setId, parentIds, childId);
    }

    public void reassignPrimaryAssociation(SetId setId, ResourceId parentId, ResourceId childId) {
        handler().reassignPrimaryAssociation(setId, parentId, childId);
    }

    public ResourceId copyAssociatedResource(SetId setId, ResourceId sourceId, ResourceId targetParentId, String newName,
            CopyOptions options) {
        return handler().copyAssociatedResource(setId, sourceId, targetParentId, newName, options);
    }

    public void moveResource(ResourceId resourceId, ResourceId targetFolderId) {
        handler().moveResource(resourceId, targetFolderId);
    }

    /** A move to the primary parent the object already has changes nothing, so no trigger hears of it. */
    public void moveAssociatedResource(SetId setId, ResourceId resourceId, ResourceId newParentId, MoveOptions options) {
        if (newParentId.equals(store.getPrimaryParentId(resourceId))) {
            return;
        }
        handler().moveAssociatedResource(setId, resourceId, newParentId, options);
    }

    public void renameResource(ResourceId resourceId, String newName) {
        handler().renameResource(resourceId, newName);
    }

    public void renameAssociatedResource(SetId setId, ResourceId resourceId, ResourceId parentId, String newName, MoveOptions options) {
        handler().renameAssociatedResource(setId, resourceId, parentId, newName, options);
    }

    @SuppressWarnings("rawtypes")
    public List findResources(HierFindResourceOptions options) {
        List found = handler().findResources(options);
        if (options.getIncludeActiveWorkflows() || options.getIncludeCalcStatus()) {
            for (Object resource : found) {
                withStatus((ResourceSummary) resource, options.getIncludeActiveWorkflows(), options.getIncludeCalcStatus());
            }
        }
        return found;
    }

    public ResourceNode getNodes(SetId setId, ResourceId resourceId, NodeListOptions options) {
        return handler().getNodes(setId, resourceId, options);
    }

    public ResourceNode getNodes(SetId setId, ResourceId resourceId, int level, NodeListOptions options) {
        return handler().getNodes(setId, resourceId, level, options);
    }

    // ---------------------------------------------------------------- other changes

    /** Saves a folder's name and description changes. */
    public Resource updateFolder(Resource folder) {
        return store.update(folder, null, true, caller());
    }

    /** Creates each folder path (and the folders above) where missing. */
    public List<ResourceSummary> createFolders(ArrayList<String> folderPaths) {
        RepositoryStore.Caller caller = caller();
        List<ResourceSummary> folders = new ArrayList<ResourceSummary>();
        for (String path : folderPaths) {
            folders.add(store.getResource(store.ensureFolder(path, caller), caller).summaryCopy());
        }
        return folders;
    }

    public Resource checkoutFile(ResourceId resourceId) {
        return store.setCheckedOut(resourceId, caller(), true);
    }

    public Resource checkoutFile(ResourceId resourceId, ResourceCheckoutOptions options) {
        return filtered(store.setCheckedOut(resourceId, caller(), true), options);
    }

    /** Checks the file out; the next check-in saves into the current version's place. */
    public Resource checkoutFileWithoutNewVersion(ResourceId resourceId, ResourceCheckoutOptions options) {
        // This makes the same store call as checkoutFile, so this stub treats the two kinds of
        // check-out alike.
        return filtered(store.setCheckedOut(resourceId, caller(), true), options);
    }

    /** The sub-resources kept in the resource. */
    public java.util.Collection<com.openpages.sdk.repository.subresource.AbstractSubResource> getSubResourcesFor(ResourceId resourceId) {
        return store.getResource(resourceId, caller()).getSubResources();
    }

    public ResourceLock lockTree(SetId setId, ResourceLock lock, ArrayList<ContentTypeId> contentTypeIds) {
        return store.lockTree(setId, lock, contentTypeIds, caller());
    }

    public void unlockTree(SetId setId, LockId lockId) {
        store.unlockTree(setId, lockId, caller());
    }

    public void removeAllTreeLocks(SetId setId, ResourceId resourceId, boolean below) {
        store.removeAllTreeLocks(setId, resourceId, below, caller());
    }

    public void validateMoveResources(ArrayList<ResourceId> resourceIds, ResourceId targetFolderId) {
        store.validateMove(resourceIds, targetFolderId, caller());
    }

    /** Checks that each object could be given the new primary parent. */
    public void validateMoveAssociatedResources(SetId setId, ArrayList<ResourceId> resourceIds, ResourceId newParentId) {
        RepositoryStore.Caller caller = caller();
        // This stub ignores the setId argument and checks only that the default set exists before
        // its own checks, rather than checking against the given set.
        store.getSet(RepositoryStore.DEFAULT_SET_NAME);
        store.getResource(newParentId, caller);
        for (ResourceId id : resourceIds) {
            if (id.equals(newParentId)) {
                throw new MoveException(id, newParentId);
            }
            if (!store.getLocks(id, caller).isEmpty()) {
                throw new ResourceLockedException(id);
            }
        }
    }

    /** Writes the text, converted to each field's type, into the fields of the resource (administrators only). */
    public void overwriteProperties(ResourceId resourceId, List<com.openpages.sdk.metadata.PropertyTypeId> propertyTypeIds, String value) {
        RepositoryStore.Caller caller = caller();
        if (!store.hasPermission(caller, "ADMIN")) {
            throw new com.openpages.sdk.common.IllegalOperationException(-8L);
        }
        Resource resource = store.getResource(resourceId, caller);
        for (com.openpages.sdk.metadata.PropertyTypeId id : propertyTypeIds) {
            resource.setPropertyValue(id, RepositoryStore.fromText(MetadataCache.getPropertyType(id), value));
        }
        store.update(resource, null, false, caller);
    }

    /** Replaces the comments on the assessment's question responses (those to one template question when given) by one comment. */
    public void deleteAssessmentComments(ResourceId assessmentId, ResourceId questionTemplateId, String newComment) {
        RepositoryStore.Caller caller = caller();
        if (!store.hasPermission(caller, RepositoryStore.WRITE)) {
            throw new com.openpages.sdk.common.IllegalOperationException(-8L);
        }
        Resource assessment = store.getResource(assessmentId, caller);
        for (com.openpages.sdk.repository.subresource.AbstractSubResource sub : assessment.getSubResources()) {
            if (sub instanceof com.openpages.sdk.repository.subresource.QuestionResponseSubResource
                    && (questionTemplateId == null || questionTemplateId.equals(sub.getTemplateResourceId()))) {
                com.openpages.sdk.repository.subresource.QuestionResponseSubResource response =
                        (com.openpages.sdk.repository.subresource.QuestionResponseSubResource) sub;
                response.getComments().clear();
                response.addComment(new ResourceComment(caller == null ? null : caller.actorId, newComment,
                        ResourceCommentType.QUESTION_RESPONSE_COMMENT, new Date()));
            }
        }
        store.update(assessment, null, false, caller);
    }

    public void purgeResource(ResourceId resourceId) {
        store.purge(resourceId, caller());
    }

    /** Encrypts a file's stored content (of a live or deleted file) with the external key; readers get it decrypted. */
    public void encryptUploadedResources(ResourceSummary resource) {
        store.crypt(resource.getResourceId(), externalKey(), true, caller());
    }

    /** Decrypts a file's stored content encrypted with the external key. */
    public void decryptUploadedResources(ResourceSummary resource) {
        store.crypt(resource.getResourceId(), externalKey(), false, caller());
    }

    /** The external key: the AES key the key store holds under the id "external". */
    private static java.security.Key externalKey() {
        return new javax.crypto.spec.SecretKeySpec(SecurityUtil.getEncryptionKey(EXTERNAL_KEY), "AES");
    }
}
