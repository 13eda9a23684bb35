/*
 * Creates a resource whose name and file type follow an optional file type in the options. Before
 * the inherited pre-processing runs, the file type's extension replaces any extension on the
 * object's name, and the file type id is set on the object. Everything else comes from
 * ObjectServiceCreateAction, which receives a fixed SetId of 1.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.FileType;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.SetId;

import java.io.InputStream;
import java.util.List;

/**
 * Action creates new resource objects. 
 * 
 *
 */
public class CreateAction extends ObjectServiceCreateAction
{
	/**
	 * Null when the options name no file type; the name is then left unchanged.
	 */
	protected FileTypeId fileTypeId;

	/**
	 * Constructor
	 * name
	 * repositoryBundles
	 * objectTypeName
	 * options
	 * contentStream
	 * contentLength
	 * session Session object 
	 */
	public CreateAction( final String name,
						 final List<Bundle> repositoryBundles,
						 final String objectTypeName,
						 final CreateActionOptions options,
						 final InputStream contentStream,
						 final Long contentLength,
						 final OpenpagesSession session )
						 throws OpenpagesException
	{
		super( name, repositoryBundles, objectTypeName, options, new SetId( 1L ), contentStream, contentLength, session);
		
		// options is dereferenced here, so it must not be null.
		fileTypeId = options.getFileTypeId();
	}
	
	/**
	 * Pre processing performed before the execution of the process method.
	 * @throws OpenpagesException when an error occurred
	 */
	@Override
	public void preProcess() throws OpenpagesException
	{	
		// The name and file type are set before super.preProcess, so the inherited steps see the
		// final name.
		if ( fileTypeId!=null )
		{	
			FileType fileType = _session.getMetaDataService().getFileType( fileTypeId );
			String extension = fileType.getFileExtension();	
			
			String name = assembleResourceName( _object.getName(), extension );
			_object.setName( name );			
			_object.setFileTypeId( fileTypeId );
		}
		
		super.preProcess();
	}
	
	private String assembleResourceName( final String name,
										final String extension )
	{
		String resourceName = name;
		// Only the last dot counts: "report.v2.txt" with extension "pdf" becomes "report.v2.pdf",
		// and "report" becomes "report.pdf".
		int pos = resourceName.lastIndexOf( '.' );
		if ( pos!=-1 )
			resourceName = resourceName.substring( 0, pos );
		resourceName += "." + extension;
		return resourceName;
	}
}
