/*
 * Applies a folder resource's pending changes to the repository and returns it freshly loaded.
 * process runs update and keeps the result, which postProcess returns. An unmodified input is
 * returned as is; otherwise each changed property (name, description, parent folder) triggers its
 * own repository call before the reload.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceOptions;

public class UpdateFolderAction extends AbstractServiceAction {
	protected final Resource _object;
	protected Resource _processedObject;
	
	public UpdateFolderAction(
		Resource object,
		OpenpagesSession session) throws Exception {
		super(session);
		_object = object;
		init();
	}	
	@Override
	public final void process() throws Exception {
		_processedObject = update(_object);
	}
	
	@Override
	public Object postProcess() throws Exception {
		return _processedObject;
	}	
	
	private void init() throws Exception {
		
	}
	
	private Resource update(Resource inputObject) throws Exception {
		// No repository calls at all are made for an unchanged object.
		if (!inputObject.isModified()) {
			return inputObject;
		}
		RepositoryService repositoryService = _session.getRepositoryService();
		
		// Each change is read by key from getChangedProperties; a null value means that property
		// was not changed and its call is skipped.
		String newName =
			(String)inputObject.getChangedProperties().get("name");
		if (newName != null) {
			repositoryService.renameResource(inputObject.getResourceId(), newName);
		}
		
		String newDescription =
				(String)inputObject.getChangedProperties().get("description");
			if (newDescription != null) {
				repositoryService.updateFolder(inputObject);
			}
		
		ResourceId newParentFolderId =
			(ResourceId)inputObject.getChangedProperties().get("parentFolderId");
		if (newParentFolderId != null) {
			repositoryService.moveResource(inputObject.getResourceId(), newParentFolderId);
		}
		ResourceOptions options = new ResourceOptions();
		options.setLabelId(new LabelId(-1L));
		options.setIncludeLocks(true);

		// Reloaded so the returned object carries the repository state after the rename, update
		// and move rather than the input's.
		Resource processedObject = repositoryService.getResource(inputObject.getResourceId(), options);
		
		
		return processedObject;
	}
}
