// Stand-in for the platform's ActorAcl: what a group administrator (the grantee) may do to a group and its members (the securable actor); each access is 1 (granted) or 0.
package com.openpages.sdk.security;

import java.io.Serializable;

public class ActorAcl implements Serializable {

    private final ActorAclId actorAclId;
    private final ActorId granteeActorId;
    private final ActorId securableActorId;
    private final int[] access;

    /** The accesses in the order of the getters below, from manage to removing members. */
    static final String[] ACCESS_NAMES = { "manage", "browse", "create", "modify", "remove", "enable", "disable", "lock",
        "unlock", "resetPasswords", "assignRoles", "revokeRoles", "addMembers", "removeMembers" };

    ActorAcl(ActorAclId actorAclId, ActorId granteeActorId, ActorId securableActorId, int[] access) {
        this.actorAclId = actorAclId;
        this.granteeActorId = granteeActorId;
        this.securableActorId = securableActorId;
        this.access = access;
    }

    public ActorAclId getActorAclId() {
        return actorAclId;
    }

    public ActorId getGranteeActorId() {
        return granteeActorId;
    }

    public ActorId getSecurableActorId() {
        return securableActorId;
    }

    public int getManageAccess() {
        return access[0];
    }

    public int getBrowseActorsAccess() {
        return access[1];
    }

    public int getCreateActorsAccess() {
        return access[2];
    }

    public int getModifyActorsAccess() {
        return access[3];
    }

    public int getRemoveActorsAccess() {
        return access[4];
    }

    public int getEnableActorsAccess() {
        return access[5];
    }

    public int getDisableActorsAccess() {
        return access[6];
    }

    public int getLockActorsAccess() {
        return access[7];
    }

    public int getUnLockActorsAccess() {
        return access[8];
    }

    public int getResetPasswordsAccess() {
        return access[9];
    }

    public int getAssignRolesAccess() {
        return access[10];
    }

    public int getRevokeRolesAccess() {
        return access[11];
    }

    public int getAddMembersAccess() {
        return access[12];
    }

    public int getRemoveMembersAccess() {
        return access[13];
    }
}
