// Stand-in for the platform's RoleTemplate: a role (for one object type) with its object grants and application permissions.
package com.openpages.sdk.security.role;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.security.ApplicationPermissionId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoleTemplate implements Serializable, Cloneable {

    private final RoleTemplateId roleTemplateId;
    private final String name;
    private final ContentTypeId roleTemplateTypeId;
    private final Date createdOn;
    private String description;
    private Boolean isEnabled = Boolean.TRUE;
    private Boolean isLocked = Boolean.FALSE;
    private Date modifyDate;
    private List<RoleTemplateAcl> roleAcls = new ArrayList<RoleTemplateAcl>();
    private List<ApplicationPermissionId> applicationPermissions = new ArrayList<ApplicationPermissionId>();

    public RoleTemplate(RoleTemplateId roleTemplateId, String name, ContentTypeId roleTemplateTypeId, Date createdOn) {
        this.roleTemplateId = roleTemplateId;
        this.name = name;
        this.roleTemplateTypeId = roleTemplateTypeId;
        this.createdOn = createdOn;
        this.modifyDate = createdOn;
    }

    public RoleTemplateId getRoleTemplateId() {
        return roleTemplateId;
    }

    public String getName() {
        return name;
    }

    /** The object type (such as a business entity) the role is assigned on. */
    public ContentTypeId getRoleTemplateTypeId() {
        return roleTemplateTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public List<RoleTemplateAcl> getRoleAcls() {
        return roleAcls;
    }

    public void setRoleAcls(List<RoleTemplateAcl> roleAcls) {
        this.roleAcls = roleAcls;
    }

    public List<ApplicationPermissionId> getApplicationPermissions() {
        return applicationPermissions;
    }

    public void setApplicationPermissions(List<ApplicationPermissionId> applicationPermissions) {
        this.applicationPermissions = applicationPermissions;
    }

    @Override
    public RoleTemplate clone() {
        try {
            RoleTemplate copy = (RoleTemplate) super.clone();
            copy.roleAcls = new ArrayList<RoleTemplateAcl>(roleAcls);
            copy.applicationPermissions = new ArrayList<ApplicationPermissionId>(applicationPermissions);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
