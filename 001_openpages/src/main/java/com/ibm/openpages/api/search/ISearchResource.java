package com.ibm.openpages.api.search;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.openpages.sdk.repository.Property;

import java.util.Date;

/**
 * This interface represents a searchable entity
 */
public interface ISearchResource {

	/**
	 * Gets the resource name.
	 * 
	 * @return the resource name
	 */
	public String getName();

	/**
	 * Gets the resource description.
	 * 
	 * @return the resource description
	 */
	public String getDescription();

	/**
	 * Gets the resource path.
	 * 
	 * @return the resource path
	 */
	public String getPath();

	/**
	 * Gets the resource title.
	 * 
	 * @return the resource title
	 */
	public String getTitle();

	/**
	 * Gets the resource ID.
	 * 
	 * @return the resource ID
	 */
	public Id getId();

	/**
	 * Gets the parent folder ID of the searched resource.
	 * 
	 * @return the parent folder ID
	 */
	public Id getParentFolderId();

	/**
	 * Gets the searched resource creation date
	 * 
	 * @return the creation date of the searched resource.
	 */
	public Date getCreationDate();

	/**
	 * Gets the searched resource modification date
	 * 
	 * @return the last modification date of the searched resource
	 */
	public Date getModifiedDate();

	/**
	 * Gets the searched resource type definition
	 * 
	 * @return the type definition of the searched resource
	 */
	public ITypeDefinition getTypeDefinition();

	/**
	 * Gets the search result score of this resource. The score indicates how
	 * well the search result matched the search query.
	 * 
	 * @return the search result score of this resource
	 */
	public double getScore();

	/**
	 * Gets the overall rank value of this resource in the search result. The
	 * rank determines how relevant this search result is in relation to the
	 * other results.
	 * 
	 * @return the overall rank value
	 */
	public int getRank();

	/**
	 * Gets the property object of the searched resource
	 * 
	 * @return The property object of the searched resource.
	 */
	public Property getProperty();
}
