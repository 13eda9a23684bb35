/*
 * Updates the content of an existing repository resource, then brings its name, folder and primary
 * parent association in line with the input resource. The constructor records the content length
 * on the resource's latest version and captures its file type. process() adds the file extension
 * to the name, runs updateResource without renaming, and passes both the input and the updated
 * resource to handleResourceNamingAndUpdateParent. That method renames, moves and re-associates as
 * needed. postProcess() returns the updated resource. getPrimaryParentId caches its first lookup,
 * so both calls within one run see the primary parent as it was before reassignment.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.application.repository.ObjectSW;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.FileType;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.MoveOptions;
import com.openpages.sdk.repository.NodeExistsException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceUpdateOptions;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.security.SecurityService;

import java.io.InputStream;
import java.util.ArrayList;

public class UpdateGRCObjectAction extends AbstractServiceAction
{
	// Passed in parameters
	protected final Resource _object;
	protected final InputStream _contentStream;
	
	// Data as it flows through
	protected Resource _processedObject;
	protected ResourceId _primaryParentId;
	protected Long _contentLength;
	protected FileTypeId _inputFileTypeId; 
	/**
	 * Stays empty when the input has no file type; otherwise process() fills it and
	 * handleResourceNamingAndUpdateParent reuses it.
	 */
	protected String _objectNameFileExtesion = "";
	
	// Constructor
	public UpdateGRCObjectAction(Resource object, InputStream contentStream, Long contentLength, ResourceId primaryParentId, OpenpagesSession session) throws Exception
	{
		super(session);
		_object = object;
		_contentStream = contentStream;
		_primaryParentId = primaryParentId;
		_contentLength = contentLength;
		
		// This changes the caller's resource object, before process() hands it to updateResource.
		_object.getLatestVersion().setContentLength(contentLength);
		// Captured before the update so it can later be compared with the updated resource's file
		// type.
		_inputFileTypeId = _object.getFileTypeId();
		init();
	}
	
	
	public final void process() throws Exception
	{
		RepositoryService repositoryService = _session.getRepositoryService();
		MetaDataService metaDataService = _session.getMetaDataService();
		
		if(_inputFileTypeId != null)
		{
			FileType fileType = metaDataService.getFileType(_inputFileTypeId);
			_objectNameFileExtesion = fileType.getFileExtension();
			
			// For example, name "Report" with extension "pdf" becomes "Report.pdf"; "Report.pdf"
			// is left as it is.
			if(!_object.getName().endsWith("." + _objectNameFileExtesion))
			{
				String filename = _object.getName() + "." + _objectNameFileExtesion;
				_object.setName(filename);
			}
		}	
		
		ResourceUpdateOptions rsrcUpdateOptions = new ResourceUpdateOptions();
		// updateResource does not rename; any rename is done afterwards in
		// handleResourceNamingAndUpdateParent.
		rsrcUpdateOptions.setUpdateResouceName(false);
		
		// Update the content
		_processedObject = repositoryService.updateResource(_object, _contentStream, rsrcUpdateOptions);
		
		// Deal with the bits not done by updateResource
		handleResourceNamingAndUpdateParent(_object, _processedObject);
		
	}


	public Object postProcess() throws Exception
	{	
		return _processedObject;
	}


	private void init() throws Exception {
	}

	private void handleResourceNamingAndUpdateParent(Resource _inputObject, Resource processedObject) throws Exception
	{
		RepositoryService repositoryService = _session.getRepositoryService();
		
		String fileExtesion = _objectNameFileExtesion;
		// The extension found in process() is reused only when the file type is known and
		// unchanged; otherwise it is looked up from the updated resource's file type.
		if (_inputFileTypeId != null && processedObject.getFileTypeId().equals(_inputFileTypeId))
		{
			// The file type hasn't changed, so fileExtension is okay, otherwise we have to go lookup the new file extension
		} 
		else
		{
			// use the file type of the processed object to work out the extension
			MetaDataService metaDataService = _session.getMetaDataService();
			FileType fileType = metaDataService.getFileType(processedObject.getFileTypeId());
			fileExtesion = fileType.getFileExtension();
		}
		
		if (!_inputObject.getName().endsWith("." + fileExtesion))
		{
			String filename = _inputObject.getName() + "." + fileExtesion;
			_inputObject.setName(filename);
		}

		ResourceId resourceId = _inputObject.getResourceId();
		// The repository is only asked to rename when the wanted name differs from the stored one.
		if (_inputObject.getName().equals(processedObject.getName()) == false) 
		{
			// The new name is getName(false), trimmed, followed by '.' and the extension.
			String resourceName = _inputObject.getName(false).trim() + '.' + fileExtesion ;
			ContentTypeId contentTypeId = _inputObject.getContentTypeId();
			ContentTypeSummary ctSummary = ObjectTypeUtil.getObjectTypeSummary(contentTypeId, _session);
			
			
			// Self-contained and master object types are renamed through their primary
			// association; other types use renameResource.
			if ( ObjectTypeUtil.isSelfContained(ctSummary.getName()) || ( ObjectTypeUtil.isMaster(contentTypeId)) ) 
			{
				// find primary association
				ResourceId originalParentId = getPrimaryParentId(resourceId);
				
				// When no primary parent is stored yet, the requested primary parent is used for
				// the rename.
				if (originalParentId == null && _primaryParentId != null) 
					originalParentId = _primaryParentId;
				
				// primary association can be null until it gets updated 
				if (originalParentId != null) 
				{
					MoveOptions options = new MoveOptions();
					options.setConflictResolution(4);
					SetId setId = ObjectSW.getSetId(_session);
					repositoryService.renameAssociatedResource(setId, resourceId, originalParentId, resourceName, options);
				}
				
				// For business entity types, the cached actors for this resource are refreshed
				// after the rename.
				if ( ObjectTypeUtil.isBusinessEntity( ctSummary.getContentTypeId(), _session ) )
				{
					SecurityService securityService = _session.getSecurityService();
					securityService.refreshCachedActorsWithContext(resourceId);
				}
			} else 
			{
				repositoryService.renameResource(resourceId, resourceName);
			}
			// Keeps the returned resource's name in step with the name just set in the repository.
			processedObject.setName(resourceName);
		}

		if (!_inputObject.getParentFolderId().equals(processedObject.getParentFolderId()))
		{
			repositoryService.moveResource(processedObject.getResourceId(),_inputObject.getParentFolderId());
		}
		
		// if primary parent folder is different to before then add a secondary association to the current one and update the primary parent folder
		if (_primaryParentId != null) 
		{
			// Returns the cached value, so this is the primary parent from before this run, even
			// though a rename may have happened.
			ResourceId originalParentId = getPrimaryParentId(resourceId);
			
			if (originalParentId == null || (originalParentId != null && (false == originalParentId.equals(_primaryParentId)))) 
			{
				
				// The new parent is added as an association first; if it already exists,
				// NodeExistsException is ignored, and the primary association is reassigned either
				// way.
				try 
				{ 
					SetId setId = new SetId(1L);
					ArrayList<ResourceId> resourceIds = new ArrayList<ResourceId>();
					resourceIds.add(_primaryParentId);
					repositoryService.addAssociationsToSet(setId, resourceIds, processedObject.getResourceId());
				}
				catch (NodeExistsException e)
				{
					// ignore if node already exists as it is OK to have 2 references
				}
				repositoryService.reassignPrimaryAssociation(ObjectSW.getSetId(_session), _primaryParentId, processedObject.getResourceId());
			}
		}
	}
	
	private ResourceId _originalPrimaryParentId = null;
	private boolean hasGotPrimaryParentId = false;
	/**
	 * The flag is kept apart from the value, so a null result is cached too, and later calls make
	 * no repository query.
	 */
	private ResourceId getPrimaryParentId(ResourceId resourceId) throws Exception
	{
		if (!hasGotPrimaryParentId)
		{
			RepositoryService repositoryService = _session.getRepositoryService();
			_originalPrimaryParentId = repositoryService.getPrimaryParentId(resourceId);
			hasGotPrimaryParentId = true;
		}
		
		return _originalPrimaryParentId;
	}
}
