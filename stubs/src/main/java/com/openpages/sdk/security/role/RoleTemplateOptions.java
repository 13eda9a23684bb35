// Stand-in for the platform's RoleTemplateOptions: which role templates to read (locked, disabled) and what of them (grants, application permissions).
package com.openpages.sdk.security.role;

public class RoleTemplateOptions {

    private boolean includeLockedTemplate;
    private boolean includeDisabledTemplate;
    private boolean includeAcls;
    private boolean includeAppPermissions;

    public void setIsIncludeLockedTemplate(boolean includeLockedTemplate) {
        this.includeLockedTemplate = includeLockedTemplate;
    }

    public boolean getIsIncludeLockedTemplate() {
        return includeLockedTemplate;
    }

    public void setIsIncludeDisabledTemplate(boolean includeDisabledTemplate) {
        this.includeDisabledTemplate = includeDisabledTemplate;
    }

    public boolean getIsIncludeDisabledTemplate() {
        return includeDisabledTemplate;
    }

    public void setIsIncludeAcls(boolean includeAcls) {
        this.includeAcls = includeAcls;
    }

    public boolean getIsIncludeAcls() {
        return includeAcls;
    }

    public void setIncludeAppPermissions(boolean includeAppPermissions) {
        this.includeAppPermissions = includeAppPermissions;
    }

    public boolean getIncludeAppPermissions() {
        return includeAppPermissions;
    }
}
