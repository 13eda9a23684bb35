// Stand-in for the platform's Acl: what an actor may do with a resource (1 granted, 0 not).
package com.openpages.sdk.repository;

import com.openpages.sdk.security.ActorId;

import java.io.Serializable;

public class Acl implements Serializable {

    private final ActorId actorId;
    private final ResourceId resourceId;
    private final Integer canRead;
    private final Integer canWrite;
    private final Integer canDelete;
    private final Integer canAssociate;

    Acl(ActorId actorId, ResourceId resourceId, boolean canRead, boolean canWrite, boolean canDelete, boolean canAssociate) {
        this.actorId = actorId;
        this.resourceId = resourceId;
        this.canRead = canRead ? 1 : 0;
        this.canWrite = canWrite ? 1 : 0;
        this.canDelete = canDelete ? 1 : 0;
        this.canAssociate = canAssociate ? 1 : 0;
    }

    public ActorId getActorId() {
        return actorId;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public Integer getCanRead() {
        return canRead;
    }

    public Integer getCanWrite() {
        return canWrite;
    }

    public Integer getCanDelete() {
        return canDelete;
    }

    public Integer getCanAssociate() {
        return canAssociate;
    }
}
