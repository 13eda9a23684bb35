/*
 * Wraps a platform role template and keeps it current. Each state change (enable, disable, lock,
 * unlock) is sent to the platform and then followed by a reload of the template, using the options
 * it was first fetched with, so later calls to isEnabled or isLocked see the new state. Most read
 * methods answer from the held snapshot. Object permissions, application permissions and the type
 * definition are looked up again on every call. The held template is also exposed within the
 * package, and update sends it back to the platform as it stands.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IObjectPermission;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.security.ApplicationPermission;
import com.openpages.sdk.security.ApplicationPermissionId;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.role.RoleException;
import com.openpages.sdk.security.role.RoleTemplate;
import com.openpages.sdk.security.role.RoleTemplateAcl;
import com.openpages.sdk.security.role.RoleTemplateId;
import com.openpages.sdk.security.role.RoleTemplateNotFoundException;
import com.openpages.sdk.security.role.RoleTemplateOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RoleTemplateImpl implements IRoleTemplate {
	
	/**
	 * Replaced after each successful state change; every getter reads whichever snapshot is
	 * current at the time.
	 */
	private RoleTemplate opRoleTemplate;
	private SecurityService opSecurityService;
	private SecurityServiceImpl securityService = null;
	/**
	 * Fetch options reused on every reload. They decide whether ACLs and application permissions
	 * are present in the refreshed template.
	 */
	private RoleTemplateOptions options = null;
	
	RoleTemplateImpl(RoleTemplate opRoleTemplate, SecurityServiceImpl securityService, RoleTemplateOptions options){
		this.securityService = securityService;
		this.opRoleTemplate = opRoleTemplate;
		this.opSecurityService = securityService.getOpSecurityService();
		this.options = options;
	}


	/**
	 * Builds a new list on each call, with one metadata lookup per ACL. The ACL's business-unit
	 * object id is used as the content type to describe.
	 */
	public List<IObjectPermission> getObjectPermissions() {
		List<IObjectPermission> objectPermissions = new ArrayList<IObjectPermission>();
		List<RoleTemplateAcl> roleAcls = this.opRoleTemplate.getRoleAcls();
		Iterator<RoleTemplateAcl> roleAclIt = roleAcls.iterator();
		while (roleAclIt.hasNext()){
			RoleTemplateAcl roleTemplateAcl = roleAclIt.next();
			ITypeDefinition typeDefinition = null;
			ContentTypeId contentTypeId = roleTemplateAcl.getBusinessUnitObjectId();
			Id id = new Id(String.valueOf(contentTypeId.getId()));
			typeDefinition = this.securityService.getMetadataService().getType(id);
			ObjectPermissionImpl objectPermissionImpl = new ObjectPermissionImpl(roleTemplateAcl, typeDefinition, this.securityService);
			objectPermissions.add(objectPermissionImpl);
		}
		return objectPermissions;
	}

	/**
	 * The disable call and the reload are separate steps. If the disable succeeds but the reload
	 * fails, the platform has changed while this object still holds the old snapshot.
	 */
	public void disable() {
		try{
			this.opSecurityService.disableRoleTemplate(this.opRoleTemplate.getRoleTemplateId());
			// Reload so that isEnabled reflects the change.
			this.opRoleTemplate = this.opSecurityService.getRoleTemplate(this.opRoleTemplate.getRoleTemplateId(), this.options);
		}catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"disable"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"disable"}),e);
		} catch (RoleTemplateNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opRoleTemplate.getRoleTemplateId()}),e);
		} catch (RoleException e) {
			throw new com.ibm.openpages.api.RoleException(e);
		}
	}

	public void enable() {
		try{
			this.opSecurityService.enableRoleTemplate(this.opRoleTemplate.getRoleTemplateId());
			// Reload so that isEnabled reflects the change.
			this.opRoleTemplate = this.opSecurityService.getRoleTemplate(this.opRoleTemplate.getRoleTemplateId(), this.options);
		}catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"enable"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"enable"}),e);
		} catch (RoleTemplateNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opRoleTemplate.getRoleTemplateId()}),e);
		} catch (RoleException e) {
			throw new com.ibm.openpages.api.RoleException(e);
		}
	}

	public boolean isLocked() {
		return this.opRoleTemplate.getIsLocked();
	}

	/**
	 * Unlike disable and enable, no RoleException is caught here. Only session, service and
	 * not-found failures are translated.
	 */
	public void lock() {
		try{
			this.opSecurityService.lockRoleTemplate(this.opRoleTemplate.getRoleTemplateId());
			// Reload so that isLocked reflects the change.
			this.opRoleTemplate = this.opSecurityService.getRoleTemplate(this.opRoleTemplate.getRoleTemplateId(), this.options);
		}catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"lock"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"lock"}),e);
		} catch (RoleTemplateNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opRoleTemplate.getRoleTemplateId()}),e);
		}
	}


	public void unlock() {
		try{
			this.opSecurityService.unLockRoleTemplate(this.opRoleTemplate.getRoleTemplateId());
			this.opRoleTemplate = this.opSecurityService.getRoleTemplate(this.opRoleTemplate.getRoleTemplateId(), this.options);
		}catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"unlock"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"unlock"}),e);
		} catch (RoleTemplateNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opRoleTemplate.getRoleTemplateId()}),e);
		}
	}

	/**
	 * Sends the held template unchanged apart from any edits made through getOpRoleTemplate, and
	 * does not reload it afterward.
	 */
	void update(){
		try{
			this.opSecurityService.updateRoleTemplate(this.opRoleTemplate);
		}catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"update"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"update"}),e);
		} catch (RoleTemplateNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opRoleTemplate.getRoleTemplateId()}),e);
		} catch (RoleException e) {
			throw new com.ibm.openpages.api.RoleException(e);
		}
	}

	public Id getId() {
		RoleTemplateId roleTemplateId = this.opRoleTemplate.getRoleTemplateId();
		return new Id(String.valueOf(roleTemplateId.getId()));
	}

	/**
	 * Returns the wrapped object itself, so any change made to it is what the next update sends.
	 */
	RoleTemplate getOpRoleTemplate() {
		return opRoleTemplate;
	}


	/**
	 * Makes one service call per permission id and wraps each result in ApplicationPermissionImpl.
	 * A service failure partway through aborts the whole list.
	 */
	public List<IApplicationPermission> getPermissions() {
		List<IApplicationPermission> permissions = new ArrayList<IApplicationPermission>();
		try {
			List<ApplicationPermissionId> opPermissions = this.opRoleTemplate.getApplicationPermissions();
			Iterator<ApplicationPermissionId> permissionIt = opPermissions.iterator();
			while (permissionIt.hasNext()){
				ApplicationPermissionId appPermissionId = permissionIt.next();
				ApplicationPermission applicationPermission = this.opSecurityService.getApplicationPermission(appPermissionId);
				IApplicationPermission permission = new ApplicationPermissionImpl(applicationPermission, this.securityService);
				permissions.add(permission);
			}
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getPermissions"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getPermissions"}),e);
		}
		return permissions;
	}


	public String getDescription() {
		return this.opRoleTemplate.getDescription();
	}

	public boolean isEnabled() {
		return this.opRoleTemplate.getIsEnabled();
	}

	public String getName() {
		return this.opRoleTemplate.getName();
	}

	/**
	 * The template's own type id is resolved through the metadata service on every call.
	 */
	public ITypeDefinition getTypeDefinition() {
		ContentTypeId contentTypeId = this.opRoleTemplate.getRoleTemplateTypeId();
		Id id = new Id(String.valueOf(contentTypeId.getId()));
		return this.securityService.getMetadataService().getType(id);
	}
	
	public Date getDateCreated() {
		return this.opRoleTemplate.getCreatedOn();
	}

	/**
	 * Read from the current snapshot, which is reloaded after each state change.
	 */
	public Date getDateChanged() {
		return this.opRoleTemplate.getModifyDate();
	}

}
