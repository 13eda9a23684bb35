// Stand-in for the platform's ResourceLog: the audit trail of a resource: name, title and description changes and the changes per version.
package com.openpages.sdk.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceLog implements Serializable {

    private final List<ResourceNameLog> nameLog = new ArrayList<ResourceNameLog>();
    private final List<ResourceTitleLog> titleLog = new ArrayList<ResourceTitleLog>();
    private final List<ResourceDescriptionLog> descriptionLog = new ArrayList<ResourceDescriptionLog>();
    private final List<VersionLog> versionLog = new ArrayList<VersionLog>();

    public List<ResourceNameLog> getNameLog() {
        return nameLog;
    }

    public List<ResourceTitleLog> getTitleLog() {
        return titleLog;
    }

    public List<ResourceDescriptionLog> getDescriptionLog() {
        return descriptionLog;
    }

    public List<VersionLog> getVersionLog() {
        return versionLog;
    }
}
