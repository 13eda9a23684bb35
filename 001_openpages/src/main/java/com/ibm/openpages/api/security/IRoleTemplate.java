package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.List;

/**
 * Represents a single role template in the system
 */
public interface IRoleTemplate {
	/**
	 * Gets the object permissions defined in this template
	 * 
	 * @return IObjectPermission list
	 */
	List<IObjectPermission> getObjectPermissions();
	
	/**
	 * Gets the permissions that are defined in this template
	 * 
	 * @return IApplicationPermission list
	 */
	List<IApplicationPermission> getPermissions();
	
	/**
	 * Gets the type of this role template
	 * 
	 * @return ITypeDefinition
	 */
	ITypeDefinition getTypeDefinition();
	/**
	 * Returns the name of the role template
	 */
	String getName();
	
	/**
	 * Disables the role template
	 * 
	 */
	void disable();
	/**
	 * Enables the role template
	 * 
	 */
	void enable();
	/**
	 * Returns <code>true</code> if the object is locked, <code>false</code> if not locked
	 */
	boolean isLocked();
	
	/**
	 * Locks this RoleTemplate
	 */
	void lock();
	/**
	 * Unlocks this RoleTemplate
	 */
	void unlock();

	/**
	 * Returns the Id of this RoleTemplate
	 */
	Id getId();

	/**
	 * Returns the description of this RoleTemplate
	 */
	String getDescription();

	/**
	 * @return true - if state of the role template is enabled
	 */
	boolean isEnabled();
	
	/**
	 * Returns the role template's created date time , in GMT time
	 */
	Date getDateCreated();
	
	/**
	 * @return the role template's last modified date time, in GMT time
	 */
	Date getDateChanged();
}
