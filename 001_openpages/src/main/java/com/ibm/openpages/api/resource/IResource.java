package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;

/**
 * This interface represents the generic resource in the Folder hierarchy, which is specialized in Folder and GRCObject resources.
 * 
 */
public interface IResource {
	
	/**
	 * Gets the resource name.
	 * 
	 * @return The resource's name
	 */
	String getName();
	
	/**
	 * Gets the resource title.
	 * 
	 * @return The resource's title
	 */
	String getTitle();
	
	/**
	 * Gets the resource description.
	 * 
	 * @return The description
	 */
	String getDescription();
	
	/**
	 * Gets the resource path.
	 * 
	 * @return The path
	 */
	String getPath();
	
	/**
	 * Gets the {@link Id} of the resource.
	 * 
	 * @return The ID
	 */
	Id getId();
	
	/**
	 * Checks whether this resource is a Folder.
	 * 
	 * @return true if it is a folder, false otherwise
	 */
	boolean isFolder();
	
	/**
	 * Gets the IFolder that contains or is the parent of the this resource. 
	 * @return Parent Folder
	 */
	IFolder getParentFolder();
	
	/**
	 * Gets the Creator of the resource.
	 * 
	 * @return The IUser
	 */
	IUser getCreator();
	
	/**
	 * Gets the creation date of the resource.
	 * 
	 * @return The Date
	 */
	Date getCreationDate();
	
	/**
	 *  Gets the last modified date of the resource.
	 * 
	 * @return The Date
	 */
	Date getModifiedDate();
	
	/**
	 *  Gets the last user who modified the resource.
	 * 
	 * @return The IUser
	 */
	IUser getLastModifiedBy();
	
	/**
	 * Moves this resource to another folder
	 * 
	 * @param newParentFolder The new parent IFolder to move this resource to
	 */
	void setParentFolder(IFolder newParentFolder);
	
	/**
	 * Sets the resource name.
	 * 
	 * @param name The resource name
	 */
	void setName(String name);
	
	/**
	 * Sets the resource title.
	 * 
	 * @param title The resource title
	 */
	void setTitle(String title);
	
	/**
	 * Sets the resource description.
	 * 
	 * @param description The resource description
	 * 
	 */
	void setDescription(String description);
}
