// Stand-in for the platform's ResourceTitleLog: one change of a resource's title: the old and new title, who and when.
package com.openpages.sdk.repository;

import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class ResourceTitleLog extends AuditEntry {

    private final String oldTitle;
    private final String title;

    ResourceTitleLog(String oldTitle, String title, ActorId modifiedBy, Date modifiedDate) {
        super(modifiedBy, modifiedDate);
        this.oldTitle = oldTitle;
        this.title = title;
    }

    public String getOldTitle() {
        return oldTitle;
    }

    public String getTitle() {
        return title;
    }
}
