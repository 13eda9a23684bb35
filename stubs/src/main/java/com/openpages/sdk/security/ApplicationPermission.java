// Stand-in for the platform's ApplicationPermission: one node of the application permission tree ("All", "All/SOX/Administration/...").
package com.openpages.sdk.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationPermission implements Serializable {

    private final ApplicationPermissionId applicationPermissionId;
    private final String fullName;
    private final String description;
    private final Boolean editable;
    private final List<ApplicationPermission> subPermissions = new ArrayList<ApplicationPermission>();

    ApplicationPermission(ApplicationPermissionId applicationPermissionId, String fullName, String description,
            Boolean editable) {
        this.applicationPermissionId = applicationPermissionId;
        this.fullName = fullName;
        this.description = description;
        this.editable = editable;
    }

    public ApplicationPermissionId getApplicationPermissionId() {
        return applicationPermissionId;
    }

    /** The last part of the full name. */
    public String getName() {
        return fullName.substring(fullName.lastIndexOf('/') + 1);
    }

    public String getFullName() {
        return fullName;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEditable() {
        return editable;
    }

    public List<ApplicationPermission> getSubPermissions() {
        return subPermissions;
    }
}
