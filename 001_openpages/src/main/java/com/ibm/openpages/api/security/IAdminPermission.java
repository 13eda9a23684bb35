package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.Id;

/**
 * Grants one principal rights over the members of one group. The administrator is an
 * ISecurityPrincipal, so it may be a user or a group. Each getCan flag answers for a single action
 * on its own. The fourteen flags match the fourteen UserRight constants one to one and in the same
 * order, so keep the two in step when a right is added.
 */
public interface IAdminPermission {
	
	/**
	 *
	 * @return the Id of the AdminPermission
	 */
	public Id getId();
	
	/**
	 *
	 * @return the group on which the administrator has administrative rights
	 */
	public IGroup getGroup();
	
	/**
	 *
	 * @return the administrator to whom this admin permission has been given.
	 */
	public ISecurityPrincipal getAdministrator();
	
	/**
	 * @return true if administrator can Lock users and groups from this group
	 */
	public boolean getCanLock();
	/**
	 * @return true if administrator can Unlock users and groups from this group
	 */
	public boolean getCanUnLock();
	/**
	 * @return true if administrator can Reset passwords of users from this group
	 */
	public boolean getCanResetPassword();
	/**
	 * @return true if administrator can Assign roles to users of this Group
	 */
	public boolean getCanAssignRole();
	/**
	 * @return true if administrator can Revoke roles from users of this Group
	 */
	public boolean getCanRevokeRole();
	/**
	 * @return true if administrator can Browse contents of this group
	 */
	public boolean getCanBrowse();
	/**
	 * @return true if administrator can Create new users or groups in this group
	 */
	public boolean getCanCreate();
	/**
	 * @return true if administrator can modify properties of users and groups in this group
	 */
	public boolean getCanModify();
	/**
	 * @return true if administrator can Remove or delete users and groups in this group
	 */
	public boolean getCanRemove();
	/**
	 * @return true if administrator can Enable the users or groups in this group
	 */
	public boolean getCanEnable();
	/**
	 * @return true if administrator can Disable users or groups in this group
	 */
	public boolean getCanDisable();
	/**
	 * @return true if administrator can Add user or group membership for this group
	 */
	public boolean getCanAddGroup();
	/**
	 * @return true if administrator can Remove user or group membership for this group
	 */
	public boolean getCanRemoveGroup();
	/**
	 * @return true if administrator can Manage permissions to this group
	 */
	public boolean getCanManage();

}
