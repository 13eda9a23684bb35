package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Represents a user or group in the system
 */
public interface ISecurityPrincipal {
	/**
	 * get the name of the user or group
	 * 
	 * @return a name
	 */
	String getName();
	/**
	 * Set the name of the user or group to the supplied value
	 * 
	 * @param name a name
	 */
	void setName(String name);
	
	/**
	 * Get the admin permissions defined for this user or group.
	 * @return admin permissions
	 */
	List<IAdminPermission> getAdminPermissions();

	/**
	 * enable this user or group
	 * 
	 */
	void enable();
	/**
	 * disable this user or group
	 */
	void disable();
	
	/**
	 * returns true if this user or group is enabled
	 * 
	 * @return boolean indicating whether this user or group is enabled
	 */
	boolean isEnabled();
	
	/**
	 * returns true if this user or group is deleted
	 * 
	 * @return boolean indicating whether this user or group is deleted
	 */
	boolean isDeleted();

	/**
	 * returns true if this user or group is hidden
	 * 
	 * @return boolean indicating whether this user or group is hidden
	 */
	boolean isHidden();
	
	/**
	 * returns true if this user or group is editable
	 * 
	 * @return boolean indicating whether this user or group is editable
	 */	
	boolean isEditable();
	
	/**
	 * returns the creation date and time
	 * 
	 * @return date and time when this user or group was created
	 */	
	Date getCreatedOn();
	
	/**
	 * returns the locale
	 * 
	 * @return the locale of this user or group
	 */	
	Locale getLocale();
	
	/**
	 * Disassociate one or more admin permission objects.
	 * @param permissionIds List of id of admin permissions
	 */
	void revokeAdminPermissions(List<Id> permissionIds);
	
	/**
	 * Gets the Id of the object
	 * @return the Id, or null if the object has no Id
	 */
	Id getId();
	
	/**
	 * Get permission Ids for this security principal. Note that this includes associated permissions from job roles, along with the explicit permissions.
	 * 
	 * @return list of permission Ids
	 */
	List<Id> getPermissionIds();
	
	/**
	 * Get the unique permissions that this user or group has.
	 * 
	 * @return the iterator to a set of permissions
	 * Note that the permissions returned by the iterator are the merged set of explicitly assigned and associated
	 * permissions from the roles that the user or group is assigned.
	 * The iterator returned is read-only (cannot be used to remove elements from the collection)
	 */
	Iterator<IApplicationPermission> getPermissions();
}
