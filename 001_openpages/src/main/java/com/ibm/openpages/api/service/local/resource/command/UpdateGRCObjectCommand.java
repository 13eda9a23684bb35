package com.ibm.openpages.api.service.local.resource.command;

import com.ibm.openpages.api.service.local.resource.actions.ActionProcessor;
import com.ibm.openpages.api.service.local.resource.actions.IServiceAction;
import com.ibm.openpages.api.service.local.resource.actions.UpdateGRCObjectAction;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;

import java.io.InputStream;

/**
 * Command that updates a GRC object through an UpdateGRCObjectAction.
 */
public class UpdateGRCObjectCommand extends UpdateCommand 
{

	private final InputStream contentStream;	
	/**
	 * May be null. In that case the action neither reassigns the primary parent nor has a fallback
	 * parent for renaming through the association.
	 */
	private final ResourceId primaryParentId;
	private final Long contentLength;
	
	
	/**
	 * Default constructor
	 * 
	 * @param session OpenPages session
	 * @param resource the object to update
	 * @param contentStream new content of the object
	 * @param contentLength length of the new content
	 * @param primaryParentId primary parent to assign, may be null
	 */
	public UpdateGRCObjectCommand(OpenpagesSession session, Resource resource, InputStream contentStream, Long contentLength, ResourceId primaryParentId) {
		super(session, resource);
		this.contentStream = contentStream;
		this.primaryParentId = primaryParentId;
		this.contentLength = contentLength;
	}

	/**
	 * Hands the stored stream, length and primary parent to UpdateGRCObjectAction. Its constructor
	 * sets the length on the resource's latest version.
	 */
	@Override
	protected Resource execute(OpenpagesSession session, Resource resource) throws Exception 
	{
		IServiceAction serviceAction = new UpdateGRCObjectAction(resource, contentStream, contentLength, primaryParentId, session);
		return (Resource)ActionProcessor.execute(serviceAction);
	}

}
