// Stand-in for the platform's audit log entries: who made a change and when (base of the resource, version, field and association logs).
package com.openpages.sdk.repository;

import com.openpages.sdk.security.ActorId;

import java.io.Serializable;
import java.util.Date;

public abstract class AuditEntry implements Serializable {

    private final ActorId modifiedBy;
    private final Date modifiedDate;

    AuditEntry(ActorId modifiedBy, Date modifiedDate) {
        this.modifiedBy = modifiedBy;
        this.modifiedDate = modifiedDate;
    }

    public ActorId getModifiedBy() {
        return modifiedBy;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}
