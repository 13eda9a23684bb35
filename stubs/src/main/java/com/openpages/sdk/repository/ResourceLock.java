// Stand-in for the platform's ResourceLock: a lock on a resource, set on it or inherited from a locked tree above it.
package com.openpages.sdk.repository;

import com.openpages.sdk.security.ActorId;

import java.io.Serializable;
import java.util.Date;

public class ResourceLock implements Serializable {

    private LockId lockId;
    private ResourceId resourceId;
    private Integer type;
    private Boolean isExclusive;
    private boolean isInherited;
    private ActorId lockedBy;
    private Date lockDate;

    public LockId getLockId() {
        return lockId;
    }

    void setLockId(LockId lockId) {
        this.lockId = lockId;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public void setResourceId(ResourceId resourceId) {
        this.resourceId = resourceId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(Boolean isExclusive) {
        this.isExclusive = isExclusive;
    }

    public boolean getIsInherited() {
        return isInherited;
    }

    void setIsInherited(boolean isInherited) {
        this.isInherited = isInherited;
    }

    public ActorId getLockedBy() {
        return lockedBy;
    }

    void setLockedBy(ActorId lockedBy) {
        this.lockedBy = lockedBy;
    }

    void setLockDate(Date lockDate) {
        this.lockDate = lockDate;
    }

    ResourceLock inheritedBy(ResourceId id) {
        ResourceLock lock = new ResourceLock();
        lock.lockId = lockId;
        lock.resourceId = id;
        lock.type = type;
        lock.isExclusive = isExclusive;
        lock.isInherited = !id.equals(resourceId) || isInherited;
        lock.lockedBy = lockedBy;
        lock.lockDate = lockDate;
        return lock;
    }
}
