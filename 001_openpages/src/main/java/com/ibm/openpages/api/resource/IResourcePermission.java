package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.ISecurityPrincipal;

/**
 * IResourcePermission is an abstraction of an OpenPages resource permission.
 * 
 */
public interface IResourcePermission {
	
	/**
	 * Gets the id of the resource.
	 * @return The id of the resource
	 */
	Id getResourceId();

	/**
	 * Gets the security principal associated to this resource permission.
	 * @return The security principal
	 */
	ISecurityPrincipal getSecurityPrincipal();

	/**
	 * Gets can read
	 * @return The can read
	 */
	boolean getCanRead();

	/**
	 * Gets can write
	 * @return The can write
	 */
	boolean getCanWrite();

	/**
	 * Gets can delete
	 * @return The can delete
	 */
	boolean getCanDelete();

	/**
	 * Gets can associate
	 * @return The can associate
	 */
	boolean getCanAssociate();
}
