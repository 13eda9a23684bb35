/*
 * Presents an SDK actor ACL as an administrative permission. Ids read from the ACL are turned into
 * string-based API Id values. The securable and grantee actors are looked up through the shared
 * SecurityServiceImpl, and each access value becomes a boolean. Nothing is cached, so each getter
 * reads the wrapped ACL again and each actor lookup goes back to the security service.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.openpages.sdk.security.ActorAcl;

public class AdminPermissionImpl implements IAdminPermission {

	/**
	 * Source of every value returned here; this class only reads from it.
	 */
	private ActorAcl opActorAcl;
	private SecurityServiceImpl securityService;

	/**
	 * Constructor.
	 */
	public AdminPermissionImpl(ActorAcl opActorAcl, SecurityServiceImpl securityService) {
		this.opActorAcl = opActorAcl;
		this.securityService = securityService;
	}
	
	@Override
	public Id getId() {
		// The numeric ACL id is turned into its string form, so an ACL id of 42 gives an Id
		// holding "42".
		Id id = new Id(String.valueOf(opActorAcl.getActorAclId()));
		return id;
	}

	@Override
	public IGroup getGroup() {
		// The securable actor id is resolved as a group through the security service on every
		// call.
		Id id = new Id(String.valueOf(opActorAcl.getSecurableActorId()));
		return securityService.getGroup(id);
	}

	@Override
	public ISecurityPrincipal getAdministrator() {
		// Unlike getGroup, the grantee id is resolved as a general security principal instead of
		// as a group.
		Id id = new Id(String.valueOf(opActorAcl.getGranteeActorId()));
		return securityService.getSecurityPrincipalImpl(id);
	}

	@Override
	public boolean getCanLock() {
		// Every getCan method below follows this rule: an access value above zero means granted. A
		// value of 1 gives true, while 0 or any negative value gives false.
		return opActorAcl.getLockActorsAccess() > 0;
	}

	@Override
	public boolean getCanUnLock() {
		return opActorAcl.getUnLockActorsAccess() > 0;
	}

	@Override
	public boolean getCanResetPassword() {
		return opActorAcl.getResetPasswordsAccess() > 0;
	}

	@Override
	public boolean getCanAssignRole() {
		return opActorAcl.getAssignRolesAccess() > 0;
	}

	@Override
	public boolean getCanRevokeRole() {
		return opActorAcl.getRevokeRolesAccess() > 0;
	}

	@Override
	public boolean getCanBrowse() {
		return opActorAcl.getBrowseActorsAccess() > 0;
	}

	@Override
	public boolean getCanCreate() {
		return opActorAcl.getCreateActorsAccess() > 0;
	}

	@Override
	public boolean getCanModify() {
		return opActorAcl.getModifyActorsAccess() > 0;
	}

	@Override
	public boolean getCanRemove() {
		return opActorAcl.getRemoveActorsAccess() > 0;
	}

	@Override
	public boolean getCanEnable() {
		return opActorAcl.getEnableActorsAccess() > 0;
	}

	@Override
	public boolean getCanDisable() {
		return opActorAcl.getDisableActorsAccess() > 0;
	}

	@Override
	public boolean getCanAddGroup() {
		return opActorAcl.getAddMembersAccess()> 0;
	}

	@Override
	public boolean getCanRemoveGroup() {
		return opActorAcl.getRemoveMembersAccess() > 0;
	}

	@Override
	public boolean getCanManage() {
		return opActorAcl.getManageAccess() > 0;
	}

}
