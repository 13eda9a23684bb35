// Stand-in for the platform's VersionLog: the field and association changes made in one version of a resource.
package com.openpages.sdk.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VersionLog implements Serializable {

    private final VersionId versionId;
    private final List<PropertyLog> propertyLog = new ArrayList<PropertyLog>();
    private final List<AssociationLog> associationLog = new ArrayList<AssociationLog>();

    VersionLog(VersionId versionId) {
        this.versionId = versionId;
    }

    public VersionId getVersionId() {
        return versionId;
    }

    public List<PropertyLog> getPropertyLog() {
        return propertyLog;
    }

    public List<AssociationLog> getAssociationLog() {
        return associationLog;
    }
}
