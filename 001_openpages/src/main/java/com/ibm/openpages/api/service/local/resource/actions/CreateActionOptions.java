/*
 * Adds an optional file type id to the creation options; CreateAction reads it to set the new
 * resource's file type and name extension.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.metadata.FileTypeId;

/**
 * CreateActionOptions class provides additional information for the ResourceFactoryService
 *
 * 
 */
public class CreateActionOptions extends CreateObjectOptions
{
	private static final long serialVersionUID = 1L;
	private FileTypeId fileTypeId;
	
	public FileTypeId getFileTypeId()
	{
		return fileTypeId;
	}

	public void setFileTypeId( FileTypeId fileTypeId )
	{
		this.fileTypeId = fileTypeId;
	}

	
}
