/*
 * Exposes one role-template ACL entry as an object permission: which object type it covers, where
 * its folder tree starts, and which of read, write, delete and associate it grants. The caller
 * resolves the type definition once and it is stored here. The root folder and the permission type
 * are looked up again on each call through the shared security service facade, so they reflect the
 * platform's current state.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.security.IObjectPermission;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.role.RoleTemplateAcl;

import java.util.List;

public class ObjectPermissionImpl implements IObjectPermission{
	
	private RoleTemplateAcl opRoleTemplateAcl = null;
	private SecurityServiceImpl securityService = null;
	private ITypeDefinition typeDefinition = null;
	
	ObjectPermissionImpl(RoleTemplateAcl opRoleTemplateAcl, ITypeDefinition typeDefinition, SecurityServiceImpl securityService){
		this.opRoleTemplateAcl = opRoleTemplateAcl;
		this.typeDefinition = typeDefinition;
		this.securityService = securityService;
	}

	public ITypeDefinition getTypeDefinition() {
		return this.typeDefinition;
	}

	/**
	 * An access level counts as granted only when it is positive, so a read access of 1 gives true
	 * and 0 gives false. The other three flags follow the same rule.
	 */
	public boolean getCanRead() {
		return (this.opRoleTemplateAcl.getReadAccess()>0);
	}

	public boolean getCanWrite() {
		return (this.opRoleTemplateAcl.getWriteAccess()>0);
	}

	public boolean getCanDelete() {
		return (this.opRoleTemplateAcl.getDeleteAccess()>0);
	}

	public boolean getCanAssociate() {
		return (this.opRoleTemplateAcl.getAssociateAccess()>0);
	}

	/**
	 * The numeric ACL id is turned into its decimal string, so 42 becomes Id "42".
	 */
	public Id getId() {
		Id id = new Id(String.valueOf(this.opRoleTemplateAcl.getRoleTemplateAclId().getId()));
		return id;
	}

	public Id getRootFolderId() {
		ResourceId folderId = this.opRoleTemplateAcl.getRootFolderId();
		Id id = new Id(String.valueOf(folderId.getId()));
		return id;
	}

	/**
	 * Loads the folder as seen in the current reporting period. getRootFolderId gives the same id
	 * without fetching anything.
	 */
	public IFolder getRootFolder() {
		ResourceId folderId = this.opRoleTemplateAcl.getRootFolderId();
		Id id = new Id(String.valueOf(folderId.getId()));
		FolderFilter filter = new FolderFilter(this.securityService.getConfigurationService().getCurrentReportingPeriod());
		IFolder rootFolder = this.securityService.getResourceService().getFolder(id, filter);
		return rootFolder;	}

	/**
	 * Scans every content type summary and returns null when none has this root folder. Any
	 * failure, including one from the type lookup, is wrapped in OpenPagesException.
	 */
	public ITypeDefinition getPermissionType() {
		ITypeDefinition permissionType = null;
		ResourceId rootFoldId = this.opRoleTemplateAcl.getRootFolderId();
		try {
			MetaDataService metaDataService = this.securityService.getOPSession().getMetaDataService();
			List<ContentTypeSummary> contentTypesList = metaDataService.getContentTypeList();
			// the permission type is the content type whose root folder matches this ACL's root folder
			for (ContentTypeSummary contentTypeSummary : contentTypesList) {
				if (contentTypeSummary.getRootFolderId().equals(rootFoldId)) {
					Id contentTypeId = Helper.convert(contentTypeSummary.getContentTypeId());
					permissionType = this.securityService.getMetadataService().getType(contentTypeId);
					// Stops at the first match, so if two types share a root folder, the one
					// earlier in the list is returned.
					break;
				}
			}
		} catch (Exception e) {
			throw new OpenPagesException("failed to getPermissionType.", e);
		}
		return permissionType;
	}
	
}
