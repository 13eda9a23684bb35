// Stand-in for the platform's RoleAssignmentOptions: which role assignments to read (by ids, actors, role templates, folders; each empty = any).
package com.openpages.sdk.security.role;

import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.ActorId;

import java.util.ArrayList;
import java.util.List;

public class RoleAssignmentOptions {

    private List<RoleAssignmentId> roleAssignmentIds = new ArrayList<RoleAssignmentId>();
    private final List<ActorId> actorIds = new ArrayList<ActorId>();
    private final List<RoleTemplateId> roleTemplateIds = new ArrayList<RoleTemplateId>();
    private final List<ResourceId> folderIds = new ArrayList<ResourceId>();

    public void setRoleAssignmentIds(List<RoleAssignmentId> roleAssignmentIds) {
        this.roleAssignmentIds = roleAssignmentIds == null ? new ArrayList<RoleAssignmentId>() : roleAssignmentIds;
    }

    public void addActorId(ActorId actorId) {
        actorIds.add(actorId);
    }

    public void addRoleTemplateId(RoleTemplateId roleTemplateId) {
        roleTemplateIds.add(roleTemplateId);
    }

    public void addFolderId(ResourceId folderId) {
        folderIds.add(folderId);
    }

    /** True when the assignment passes every filter given. */
    public boolean matches(RoleAssignment assignment) {
        return (roleAssignmentIds.isEmpty() || roleAssignmentIds.contains(assignment.getRoleAssignmentId()))
            && (actorIds.isEmpty() || actorIds.contains(assignment.getActorId()))
            && (roleTemplateIds.isEmpty() || roleTemplateIds.contains(assignment.getRoleTemplateId()))
            && (folderIds.isEmpty() || folderIds.contains(assignment.getFolderId()));
    }
}
