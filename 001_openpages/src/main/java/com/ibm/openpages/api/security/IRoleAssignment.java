package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IFolder;

import java.util.Date;

/**
 * Represents a single role assignment in the system
 */
public interface IRoleAssignment {
	
	/**
	 * Returns the RoleTemplate associated with this RoleAssignment
	 * @return the RoleTemplate associated with this RoleAssignment
	 */
	IRoleTemplate getRoleTemplate();
	
	/**
	 * Gets the folder for which the role was assigned
	 * @return the folder object
	 */
	IFolder getFolder();
	
	/**
	 * Returns the security principal (user or group) associated with this RoleAssignment.
	 * 
	 * @return the security principal associated with this RoleAssignment
	 */
	ISecurityPrincipal getSecurityPrincipal();
	
	/**
	 * Gets the Id of the object
	 * @return the Id, or null if the object has no Id
	 */
	Id getId();

	/**
	 * Gets the name of the associated role template
	 * 
	 * @return the name of the associated role template
	 */
	String getRoleTemplateName();

	/**
	 * Gets the type Id of the associated role template
	 * 
	 * @return the type Id of the associated role template
	 */
	String getRoleTemplateType();

	/**
	 * Gets the type of this assignment
	 * @return the type of this assignment
	 */
	ITypeDefinition getTypeDefinition();

	/**
	 * Gets the time at which this object was created, in GMT time
	 * @return the time at which this object was created, in GMT time
	 */
	Date getDateCreated();

	/**
	 * Gets the time at which this object was last changed, in GMT time
	 * @return the time at which this object was last changed, in GMT time
	 */
	Date getDateChanged();
	
	/**
	 * Removes this role assignment. This object becomes invalid after this method is called.
	 */
	void revoke();
}
