// Stand-in for the platform's ResourceDescriptionLog: one change of a resource's description: the old and new description, who and when.
package com.openpages.sdk.repository;

import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class ResourceDescriptionLog extends AuditEntry {

    private final String oldDescription;
    private final String description;

    ResourceDescriptionLog(String oldDescription, String description, ActorId modifiedBy, Date modifiedDate) {
        super(modifiedBy, modifiedDate);
        this.oldDescription = oldDescription;
        this.description = description;
    }

    public String getOldDescription() {
        return oldDescription;
    }

    public String getDescription() {
        return description;
    }
}
