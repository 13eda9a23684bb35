package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.OpenpagesSession;

/**
 * AbstractServiceAction class that implement IServiceAction.  All actions classes should extend this class.
 * 
 */
public abstract class AbstractServiceAction implements IServiceAction
{
	protected final OpenpagesSession _session;
	
	/**
     *Constructor 
     */
	protected AbstractServiceAction( final OpenpagesSession session )
	{
		// Stored as given; subclasses use it to reach the repository services.
		_session = session;
	}
	
	/**
	 * Default hooks: validate passes, and preProcess and finalizingProcess do nothing. Subclasses
	 * still supply process and postProcess.
	 */
	@Override
	public boolean validate() throws Exception
	{
		return true;
	}

	@Override
	public void preProcess() throws Exception
	{
	}

	@Override
	public void finalizingProcess()
	{		
	}
}
