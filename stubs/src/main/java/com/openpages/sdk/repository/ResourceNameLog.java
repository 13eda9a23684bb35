// Stand-in for the platform's ResourceNameLog: one change of a resource's name: the old and new name, who and when.
package com.openpages.sdk.repository;

import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class ResourceNameLog extends AuditEntry {

    private final String oldName;
    private final String name;

    ResourceNameLog(String oldName, String name, ActorId modifiedBy, Date modifiedDate) {
        super(modifiedBy, modifiedDate);
        this.oldName = oldName;
        this.name = name;
    }

    public String getOldName() {
        return oldName;
    }

    public String getName() {
        return name;
    }
}
