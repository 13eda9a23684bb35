package com.ibm.openpages.api.service.local.resource.actions;

import com.ibm.openpages.api.metadata.Id;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CreateObjectOptions class provides additional information for the ResourceFactoryService
 *
 * 
 */
public class CreateObjectOptions implements Serializable
{
	/**
	 * Changing this breaks deserialization of instances serialized with the current value.
	 */
	private static final long serialVersionUID = 2942053522734385186L;

	String _folderFullPath = null;
	
	ResourceId _parentObjectId = null;
	
	String _description = null;
	
	String _title = null;
	
	String _comment = null;
	
	boolean _calledFromApp = false;
	
	private List<Id> additionalParents;
	
	private List<Id> children;
	
    /*
     * Constructor
     */	
	public CreateObjectOptions(){ }

	public String getFolderFullPath()
	{
		return _folderFullPath;
	}

	public void setFolderFullPath( String folderFullPath )
	{
		_folderFullPath = folderFullPath;
	}

	public ResourceId getParentObjectId()
	{
		return _parentObjectId;
	}

	public void setParentObjectId( ResourceId parentObjectId )
	{
		_parentObjectId = parentObjectId;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription( String description )
	{
		_description = description;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle( String title )
	{
		_title = title;
	}

	public String getComment()
	{
		return _comment;
	}

	public void setComment( String comment )
	{
		_comment = comment;
	}
	
	/**
	 * The retry flag is stored in the field _calledFromApp. The getter and setter for it share
	 * that field.
	 */
	public boolean getRetryIfDuplicate()
	{
		return _calledFromApp;
	}
	
	public void setRetryIfDuplicate( boolean calledFromApp )
	{
		_calledFromApp = calledFromApp;
	}
	
	/**
	 * @return a list of Id for additional parents (not including the primary parent) for this object
	 */
	public List<Id> getAdditionalParents()
	{
		// Never returns null: an unset list reads back as empty, and the returned view cannot be
		// modified.
		return additionalParents!=null? Collections.unmodifiableList( additionalParents ) : Collections.emptyList();
	}
	
	/**
	 * Set the additional parents for the new object.
	 * @param additionalParents a list of additional parents for this object
	 */
	public void setAdditionalParents( List<Id> additionalParents )
	{
		// The list is copied, so later changes to the caller's list do not reach these options.
		// Null clears the value.
		this.additionalParents = additionalParents!=null? new ArrayList<>( additionalParents ) : null;
	}
	
	/**
	 * @return a list of Id for children that the new object should be the parent of
	 */
	public List<Id> getChildren()
	{
		// Same rules as getAdditionalParents: never null, and the returned view is read-only.
		return children!=null? Collections.unmodifiableList( children ) : Collections.emptyList();
	}
	
	/**
	 * Set a list of Id for children that the new object should be the parent of
	 */
	public void setChildren( List<Id> children )
	{
		// Copied on set like additionalParents, with null clearing the value.
		this.children = children!=null? new ArrayList<>( children ) : null;
	}

}
