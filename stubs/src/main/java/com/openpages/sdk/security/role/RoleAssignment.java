// Stand-in for the platform's RoleAssignment: a role template given to an actor on a folder (the security context of an object).
package com.openpages.sdk.security.role;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.ActorId;

import java.io.Serializable;
import java.util.Date;

public class RoleAssignment implements Serializable {

    private final RoleAssignmentId roleAssignmentId;
    private final RoleTemplateId roleTemplateId;
    private final String roleTemplateName;
    private final String roleTemplateType;
    private final ActorId actorId;
    private final ResourceId folderId;
    private final ContentTypeId resourceObjectTypeId;
    private final Date createdOn;

    public RoleAssignment(RoleAssignmentId roleAssignmentId, RoleTemplateId roleTemplateId, String roleTemplateName,
            String roleTemplateType, ActorId actorId, ResourceId folderId, ContentTypeId resourceObjectTypeId, Date createdOn) {
        this.roleAssignmentId = roleAssignmentId;
        this.roleTemplateId = roleTemplateId;
        this.roleTemplateName = roleTemplateName;
        this.roleTemplateType = roleTemplateType;
        this.actorId = actorId;
        this.folderId = folderId;
        this.resourceObjectTypeId = resourceObjectTypeId;
        this.createdOn = createdOn;
    }

    public RoleAssignmentId getRoleAssignmentId() {
        return roleAssignmentId;
    }

    public RoleTemplateId getRoleTemplateId() {
        return roleTemplateId;
    }

    public String getRoleTemplateName() {
        return roleTemplateName;
    }

    /** The name of the object type the role template is for. */
    public String getRoleTemplateType() {
        return roleTemplateType;
    }

    public ActorId getActorId() {
        return actorId;
    }

    public ResourceId getFolderId() {
        return folderId;
    }

    public ContentTypeId getResourceObjectTypeId() {
        return resourceObjectTypeId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    /** Assignments are made in the store directly, so they were last in step when made. */
    public Date getLastSyncOn() {
        return createdOn;
    }
}
