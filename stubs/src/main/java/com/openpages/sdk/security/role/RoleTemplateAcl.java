// Stand-in for the platform's RoleTemplateAcl: what a role grants on objects of one type (read, write, delete, associate: 1 or 0) below a root folder.
package com.openpages.sdk.security.role;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;

public class RoleTemplateAcl implements Serializable {

    private final RoleTemplateAclId roleTemplateAclId;
    private final ContentTypeId businessUnitObjectId;
    private final ResourceId rootFolderId;
    private final int readAccess;
    private final int writeAccess;
    private final int deleteAccess;
    private final int associateAccess;

    public RoleTemplateAcl(RoleTemplateAclId roleTemplateAclId, ContentTypeId businessUnitObjectId, ResourceId rootFolderId,
            int readAccess, int writeAccess, int deleteAccess, int associateAccess) {
        this.roleTemplateAclId = roleTemplateAclId;
        this.businessUnitObjectId = businessUnitObjectId;
        this.rootFolderId = rootFolderId;
        this.readAccess = readAccess;
        this.writeAccess = writeAccess;
        this.deleteAccess = deleteAccess;
        this.associateAccess = associateAccess;
    }

    public RoleTemplateAclId getRoleTemplateAclId() {
        return roleTemplateAclId;
    }

    /** The object type the grant is on. */
    public ContentTypeId getBusinessUnitObjectId() {
        return businessUnitObjectId;
    }

    public ResourceId getRootFolderId() {
        return rootFolderId;
    }

    public int getReadAccess() {
        return readAccess;
    }

    public int getWriteAccess() {
        return writeAccess;
    }

    public int getDeleteAccess() {
        return deleteAccess;
    }

    public int getAssociateAccess() {
        return associateAccess;
    }
}
