package com.ibm.openpages.api.service.local.resource.command;

import com.ibm.openpages.api.service.local.resource.actions.ActionProcessor;
import com.ibm.openpages.api.service.local.resource.actions.IServiceAction;
import com.ibm.openpages.api.service.local.resource.actions.UpdateFolderAction;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Resource;

/**
 * Command that updates a folder through an UpdateFolderAction.
 */
	public class UpdateFolderCommand extends UpdateCommand {

	/**
	 * Default constructor
	 * 
	 * @param session OpenPages session
	 * @param resource the folder to update
	 */
	public UpdateFolderCommand(OpenpagesSession session, Resource resource) {
		super(session, resource);
	}

	/**
	 * ActionProcessor's result is cast to Resource, so UpdateFolderAction must return one.
	 */
	@Override
	protected Resource execute(OpenpagesSession session, Resource resource) throws Exception {
			IServiceAction serviceAction = new UpdateFolderAction(resource, session);
			return (Resource)ActionProcessor.execute(serviceAction);
	}
}
