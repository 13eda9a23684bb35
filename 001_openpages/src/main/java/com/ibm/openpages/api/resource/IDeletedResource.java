package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * Represents a logically deleted GRC Object (Resource)
 */
public interface IDeletedResource {
	
	/**
	 * Gets the description.
	 * @return description
	 */
	String getDescription();
	
	/**
	 * Gets the path.
	 * @return path
	 */
	String getPath();
	
	/**
	 * Gets the Id.
	 * @return id
	 */
	Id getId();
	
	/**
	 * Indicates whether the GRC object is a folder.
	 * @return isFolder
	 */
	boolean isFolder();
	
	/**
	 * Gets the creator.
	 * @return creator
	 */
	Id getCreator();
	
	/**
	 * Gets the creation date.
	 * @return creationDate
	 */
	Date getCreationDate();
	
	/**
	 * Gets the last modified date.
	 * @return modifiedDate
	 */
	Date getModifiedDate();
	
	/**
	 * Gets the user who last modified the GRC object.
	 * @return lastModifiedBy
	 */
	Id getLastModifiedBy();
	
	/**
	 * Gets the type definition ID
	 * @return the type definition ID
	 */
	Id getTypeDefinitionId();
}
