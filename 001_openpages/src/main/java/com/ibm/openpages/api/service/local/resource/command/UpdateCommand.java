package com.ibm.openpages.api.service.local.resource.command;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.repository.Resource;

/**
 * Base command for updating a resource, run within the context of the
 * TransactionWrapper. Subclasses perform the actual update.
 */
public abstract class UpdateCommand implements TransactionWrapper.Command {

	/* Data members */
	private final Resource resource;
	/**
	 * Null until execute() has run.
	 */
	private Resource updatedResource;
	private final OpenpagesSession session;
	
	/**
	 * Default constructor
	 * 
	 * @param session OpenPages session
	 * @param resource the resource to update
	 */
	public UpdateCommand(OpenpagesSession session, Resource resource) {
		this.session = session;
		this.resource = resource;
	}

	/**
	 * Runs the update and keeps the updated resource.
	 */
	@Override
	public void execute() throws Exception {
		// The subclass hook gets the session and resource from the constructor. Its return value
		// is what getUpdated() gives back.
		updatedResource = execute(this.session, this.resource);
	}

	/**
	 * @param session OpenPages session
	 * @param resource resource to update in the repository
	 * @return the updated resource
	 * @throws Exception
	 */
	protected abstract Resource execute(final OpenpagesSession session, Resource resource)
			throws Exception;

	/**
	 * @return the updated resource
	 */
	public Resource getUpdated() {
		// Returns null before execute() has run.
		return updatedResource;
	}
}
