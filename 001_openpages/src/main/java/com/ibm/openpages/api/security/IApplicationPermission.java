package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * Permissions form a tree through getSubPermissions. getFullName equals getName only at the top
 * level. A leaf returns an empty list rather than null, so recursion needs no null check.
 */
public interface IApplicationPermission {
	/**
	 * 
	 * @return The name of the permission
	 */
	public String getName();
	/**
	 * 
	 * @return The full name of the permission. 
	 *  For top-level permissions, this value is equal to the name. For sub-permissions, this value includes the names of the parent permissions and sub-permissions.
	 */
	public String getFullName();
	/**
	 * 
	 * @return The Id of the permission
	 */
	public Id getId();
	/**
	 * 
	 * @return The description of the permission
	 */
	public String getDescription();
	/**
	 * 
	 * @return a list of sub-permissions that belong to the current permission. 
	 * If the current permission does not have any sub-permissions, an empty list is returned.
	 */
	public List<IApplicationPermission> getSubPermissions();
}
