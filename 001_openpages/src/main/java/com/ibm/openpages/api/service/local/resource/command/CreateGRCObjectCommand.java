/*
 * Wraps object creation in a TransactionWrapper command. The constructor only stores its
 * arguments. execute() builds a CreateAction from them and runs it through ActionProcessor, and
 * getNewResource() returns the result.
 */
package com.ibm.openpages.api.service.local.resource.command;

import com.ibm.openpages.api.service.local.resource.actions.ActionProcessor;
import com.ibm.openpages.api.service.local.resource.actions.CreateAction;
import com.ibm.openpages.api.service.local.resource.actions.CreateActionOptions;
import com.ibm.openpages.api.service.local.resource.actions.IServiceAction;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Resource;

import java.io.InputStream;
import java.util.List;

/**
 * Command that creates a GRC object through a CreateAction, run within the
 * context of the TransactionWrapper.
 */
public class CreateGRCObjectCommand implements TransactionWrapper.Command {

	private final String name;
	private final List<Bundle> bundles;
	private final String objectTypeName;
	private final CreateActionOptions options;
	private final InputStream contentStream;
	private final Long contentLength;
	private final OpenpagesSession session;
	/**
	 * Null until execute() has completed.
	 */
	private Resource newResource;
	
	public CreateGRCObjectCommand(String name, List<Bundle> bundles, String objectTypeName, CreateActionOptions options, 
			InputStream contentStream, Long contentLength, OpenpagesSession session) {
		this.name = name;
		this.bundles = bundles;
		this.objectTypeName = objectTypeName;
		this.options = options;
		this.contentStream = contentStream;
		this.contentLength = contentLength;
		this.session = session;
	}

	
	public void execute() throws Exception {
		IServiceAction serviceAction = new CreateAction(name, bundles, objectTypeName, options, contentStream, contentLength, session);
		// The action's result is cast to Resource; a result of another type would throw
		// ClassCastException here.
		newResource = (Resource)ActionProcessor.execute(serviceAction);
	}
	
	public Resource getNewResource() {
		return newResource;
	}
}
