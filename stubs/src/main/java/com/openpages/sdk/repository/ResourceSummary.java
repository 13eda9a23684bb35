// Stand-in for the platform's ResourceSummary: what the repository tells of a folder, object or file without its field values.
package com.openpages.sdk.repository;

import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.sdk.common.AbstractObject;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.security.ActorId;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceSummary extends AbstractObject {

    private ResourceId resourceId;
    private String name;
    private String title;
    private String description;
    private ContentTypeId contentTypeId;
    private ResourceTypeId resourceTypeId;
    private FileTypeId fileTypeId;
    private ResourceId parentFolderId;
    private String fullPath;
    private VersionId versionId;
    private boolean isLocked;
    private boolean checkedOut;
    private ActorId checkedOutBy;
    private ActorId creator;
    private Date creationDate;
    private ActorId modifiedById;
    private Date modifiedDate;
    private long contentLength;
    private ResourceId scopeResourceId;
    private List<WFProcessInstanceId> activeWorkflowIds;

    /** Values of the resource-level properties as they were read, by property name ("name", "description", ...). */
    private Map<String, Object> originalValues = new LinkedHashMap<String, Object>();
    private Map<String, Object> changedValues = new LinkedHashMap<String, Object>();

    void track(String property, Object oldValue, Object newValue) {
        if (resourceId == null) {
            return;
        }
        if (!originalValues.containsKey(property)) {
            originalValues.put(property, oldValue);
        }
        if (Property.same(originalValues.get(property), newValue)) {
            changedValues.remove(property);
        }
        else {
            changedValues.put(property, newValue);
        }
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    void setResourceId(ResourceId resourceId) {
        this.resourceId = resourceId;
    }

    public ObjectId getObjectId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    /** The name with its extension, or without it when withExtension is false. */
    public String getName(boolean withExtension) {
        if (withExtension || name == null || getIsFolder()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void setName(String name) {
        track("name", this.name, name);
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        track("title", this.title, title);
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        track("description", this.description, description);
        this.description = description;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(ContentTypeId contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public ResourceTypeId getResourceTypeId() {
        return resourceTypeId;
    }

    public void setResourceTypeId(ResourceTypeId resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
    }

    public FileTypeId getFileTypeId() {
        return fileTypeId;
    }

    public void setFileTypeId(FileTypeId fileTypeId) {
        this.fileTypeId = fileTypeId;
    }

    public ResourceId getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(ResourceId parentFolderId) {
        track("parentFolderId", this.parentFolderId, parentFolderId);
        this.parentFolderId = parentFolderId;
    }

    public String getFullPath() {
        return fullPath;
    }

    void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public boolean getIsFolder() {
        return resourceTypeId != null && resourceTypeId.getId() == RepositoryStore.FOLDER_TYPE;
    }

    public VersionId getVersionId() {
        return versionId;
    }

    void setVersionId(VersionId versionId) {
        this.versionId = versionId;
    }

    public boolean getIsLocked() {
        return isLocked;
    }

    void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean getCheckedOut() {
        return checkedOut;
    }

    public ActorId getCheckedOutBy() {
        return checkedOutBy;
    }

    void setCheckedOutBy(ActorId checkedOutBy) {
        this.checkedOutBy = checkedOutBy;
        this.checkedOut = checkedOutBy != null;
    }

    public ActorId getCreator() {
        return creator;
    }

    void setCreator(ActorId creator) {
        this.creator = creator;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public ActorId getModifiedById() {
        return modifiedById;
    }

    void setModifiedById(ActorId modifiedById) {
        this.modifiedById = modifiedById;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
        setModifyDate(modifiedDate);
    }

    public Long getContentLength() {
        return Long.valueOf(contentLength);
    }

    void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /** The resource a search reached this one from (its parent or child in a hierarchy search). */
    public ResourceId getScopeResourceId() {
        return scopeResourceId;
    }

    void setScopeResourceId(ResourceId scopeResourceId) {
        this.scopeResourceId = scopeResourceId;
    }

    public List<WFProcessInstanceId> getActiveWorkflowIds() {
        return activeWorkflowIds;
    }

    void setActiveWorkflowIds(List<WFProcessInstanceId> activeWorkflowIds) {
        this.activeWorkflowIds = activeWorkflowIds;
    }

    public boolean isModified() {
        return !changedValues.isEmpty();
    }

    /** The new values of the resource-level properties changed since the resource was read, by name. */
    public Map<String, Object> getChangedProperties() {
        return changedValues;
    }

    public String[] getChangedPropertyNames() {
        return changedValues.keySet().toArray(new String[0]);
    }

    public Object getOriginalValue(String property) {
        return originalValues.containsKey(property) ? originalValues.get(property) : currentValue(property);
    }

    private Object currentValue(String property) {
        switch (property) {
            case "name": return name;
            case "title": return title;
            case "description": return description;
            case "parentFolderId": return parentFolderId;
            default: return null;
        }
    }

    /** Copies this summary's fields into another (a copy or a summary of a full resource); changes are not carried. */
    void copySummaryTo(ResourceSummary s) {
        s.resourceId = resourceId;
        s.name = name;
        s.title = title;
        s.description = description;
        s.contentTypeId = contentTypeId;
        s.resourceTypeId = resourceTypeId;
        s.fileTypeId = fileTypeId;
        s.parentFolderId = parentFolderId;
        s.fullPath = fullPath;
        s.versionId = versionId;
        s.isLocked = isLocked;
        s.checkedOut = checkedOut;
        s.checkedOutBy = checkedOutBy;
        s.creator = creator;
        s.creationDate = creationDate;
        s.modifiedById = modifiedById;
        s.modifiedDate = modifiedDate;
        s.setModifyDate(getModifyDate());
        s.contentLength = contentLength;
        s.scopeResourceId = scopeResourceId;
        s.activeWorkflowIds = activeWorkflowIds == null ? null : new ArrayList<WFProcessInstanceId>(activeWorkflowIds);
    }

    void clearChanges() {
        originalValues.clear();
        changedValues.clear();
    }

    ResourceSummary summaryCopy() {
        ResourceSummary s = new ResourceSummary();
        copySummaryTo(s);
        return s;
    }

    @Override
    public String toString() {
        return fullPath != null ? fullPath : String.valueOf(name);
    }
}
