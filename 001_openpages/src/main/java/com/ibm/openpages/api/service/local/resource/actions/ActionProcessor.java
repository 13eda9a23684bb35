package com.ibm.openpages.api.service.local.resource.actions;

/**
 * ActionProcessor class process action.
 * 
 */
public final class ActionProcessor
{
	private ActionProcessor()
	{
	}
	
	/**
	 * Execute action.  
	 * 
	 * @param action the IServiceAction to execute.
	 * @throws Exception thrown when an error occurred. 
	 */
	public static Object execute( final IServiceAction action ) 
							throws Exception
	{
		// Runs preProcess, process and postProcess in that order. validate is not called here.
		try
		{
			action.preProcess();
			action.process();
			return action.postProcess();
		}
		finally
		{
			// Always runs, even when an earlier step throws. An exception thrown here replaces the
			// one already propagating.
			action.finalizingProcess();
		}
	}
}
