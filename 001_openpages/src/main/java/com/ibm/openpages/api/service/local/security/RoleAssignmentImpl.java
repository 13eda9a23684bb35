/*
 * Presents one platform role assignment, the grant of a role template to a user or group on a
 * folder, through the API interface. Simple attributes come straight from the wrapped record. The
 * template, folder, principal and type are each fetched on demand through the shared security
 * service facade, and revoke removes the grant on the platform. The wrapped record is never
 * reassigned, so after revoke its getters still return the values it held at construction.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;
import com.openpages.sdk.security.role.RoleAssignment;
import com.openpages.sdk.security.role.RoleAssignmentId;
import com.openpages.sdk.security.role.RoleException;
import com.openpages.sdk.security.role.RoleTemplate;
import com.openpages.sdk.security.role.RoleTemplateId;
import com.openpages.sdk.security.role.RoleTemplateNotFoundException;
import com.openpages.sdk.security.role.RoleTemplateOptions;

import java.util.Date;

public class RoleAssignmentImpl implements IRoleAssignment {
	
	private SecurityService opSecurityService = null;
	private RoleAssignment opRoleAssignment = null;
	private SecurityServiceImpl securityService = null;
	
	RoleAssignmentImpl(RoleAssignment opRoleAssignment, SecurityServiceImpl securityService){
		this.securityService = securityService;
		this.opSecurityService = securityService.getOpSecurityService();
		this.opRoleAssignment = opRoleAssignment;
	}

	/**
	 * Asks for the full template, with its ACLs and application permissions, and includes disabled
	 * and locked templates so the assignment still resolves in those states. The same options
	 * object is passed to RoleTemplateImpl, which reuses it whenever it reloads itself after
	 * enable, disable, lock or unlock.
	 */
	public IRoleTemplate getRoleTemplate() {
		IRoleTemplate roleTemplate = null;
		RoleTemplateId roleTemplateId = null;
		try {
			roleTemplateId = this.opRoleAssignment.getRoleTemplateId();
			RoleTemplateOptions options = new RoleTemplateOptions ();
			options.setIsIncludeAcls(true);
			options.setIncludeAppPermissions(true);
			options.setIsIncludeDisabledTemplate(true);
			options.setIsIncludeLockedTemplate(true);
			RoleTemplate opRoleTemplate = this.opSecurityService.getRoleTemplate(roleTemplateId, options);
			roleTemplate = new RoleTemplateImpl(opRoleTemplate, this.securityService, options);
		}
		catch (RoleTemplateNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{Long.valueOf(roleTemplateId.getId())}),e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplate"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplate"}),e);
		}
		return roleTemplate;	}

	/**
	 * The folder is resolved as seen in the current reporting period.
	 */
	public IFolder getFolder() {
		IReportingPeriod currentReportingPeriod = this.securityService.getConfigurationService().getCurrentReportingPeriod();		
		FolderFilter folderFilter= new FolderFilter(currentReportingPeriod);
		ResourceId resourceId = this.opRoleAssignment.getFolderId();
		return this.securityService.getResourceService().getFolder(new Id(String.valueOf(resourceId.getId())), folderFilter);
	}

	public ISecurityPrincipal getSecurityPrincipal() {
		ISecurityPrincipal userOrGroup = null;
		try{
			// Two lookups are needed: getActor shows whether the id names a user or a group, and
			// then the type-specific call loads the full record. Any other actor type returns
			// null.
			ActorId actorId = this.opRoleAssignment.getActorId();
			Actor actor = this.opSecurityService.getActor(actorId);
			// actor type 1 is a user, 2 is a group
			if (actor.getType().intValue()==1){
				User opUser = this.opSecurityService.getUser(actorId);
				userOrGroup = new UserImpl(opUser, this.securityService);
			}
			else if (actor.getType().intValue()==2){
				Group opGroup = this.opSecurityService.getGroup(actorId);
				userOrGroup = new GroupImpl (opGroup, this.securityService);
			}
		} catch (ActorNotFoundException e) {
			// The message receives the ActorId object itself, not its numeric value as
			// GroupIterator passes.
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opRoleAssignment.getActorId()}),e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getSecurityPrincipal"}),e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getSecurityPrincipal"}),e);
		}
		return userOrGroup;
	}

	/**
	 * The numeric id becomes its decimal string, so 1007 becomes "1007".
	 */
	public Id getId() {
		RoleAssignmentId roleAssignmentId = this.opRoleAssignment.getRoleAssignmentId();
		return new Id (Long.toString(roleAssignmentId.getId()));
	}

	public String getRoleTemplateName() {
		return this.opRoleAssignment.getRoleTemplateName();
	}

	
	public String getRoleTemplateType() {
		return this.opRoleAssignment.getRoleTemplateType();
	}

	/**
	 * Resolves the resource object type id recorded on the assignment into a full type definition
	 * through the metadata service.
	 */
	public ITypeDefinition getTypeDefinition() {
		ContentTypeId contentTypeId = this.opRoleAssignment.getResourceObjectTypeId();
		return this.securityService.getMetadataService().getType(new Id(String.valueOf(contentTypeId.getId())));
	}

	
	/**
	 * The platform identifies the grant by template, actor and folder together, not by the
	 * assignment id. Role failures are rethrown as the API RoleException wrapping the cause.
	 */
	public void revoke() {
		try {
			this.opSecurityService.revokeRole(this.opRoleAssignment.getRoleTemplateId(), 
					this.opRoleAssignment.getActorId(), this.opRoleAssignment.getFolderId());
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"revoke"}),e);
		} catch (OpenpagesServiceException e) {
			// -5500 signals that access was denied
			if (e.getCode()==-5500){
				throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"revoke"}), e);
			}
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"revoke"}),e);
		} catch (RoleException e) {
			throw new com.ibm.openpages.api.RoleException(e);
		}
		
	}

	public Date getDateCreated() {
		return this.opRoleAssignment.getCreatedOn();
	}

	/**
	 * The change date reported here is the record's last sync time.
	 */
	public Date getDateChanged() {
		return this.opRoleAssignment.getLastSyncOn();
	}

}
