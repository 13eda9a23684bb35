package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IFolder;

/**
 * Represents the initial object permission set by a Role Template for an Application Object
 * 
 */
public interface IObjectPermission {
    /**
     * @return the object type definition
     */
	ITypeDefinition getTypeDefinition();
	/**
	 * @return the permission type definition
	 */
	ITypeDefinition getPermissionType();
	/**
	 * Returns the Id of object permission
	 */	
	Id getId();
	/**
	 * @return true - if user has read permission
	 */
	boolean getCanRead();
	/**
	 * @return true - if user has write permission
	 */
	boolean getCanWrite() ;
	/**
	 * @return true - if user can delete object
	 */
	boolean getCanDelete() ;
	/**
	 * @return true - if user has association permission
	 */
	boolean getCanAssociate();
	
	/**
	 * Gets the Id of the folder for which the role was assigned
	 * @return the Id of the folder
	 */
	Id getRootFolderId();
	
	/**
	 * Gets the folder for which the role was assigned
	 * @return the folder object
	 */
	IFolder getRootFolder();
}
