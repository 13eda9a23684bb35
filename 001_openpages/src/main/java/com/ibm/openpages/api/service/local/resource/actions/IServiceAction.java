package com.ibm.openpages.api.service.local.resource.actions;

/**
 * Interface definition for an IServiceAction class.
 * 
 */
public interface IServiceAction
{
	/**
	 * validate action is ok to be executed.
	 * 
	 * @throws Exception thrown when an error occurred.
	 */
	boolean validate() throws Exception;
	
	/**
	 * Pre processing performed before the execution of the process method.
	 * 
	 * @throws Exception thrown when an error occurred.
	 */
	void preProcess() throws Exception;
	
	/**
	 * Actual implementation of the desired action.
	 * 
	 * @throws Exception thrown when an error occurred.
	 */
	void process() throws Exception;

	/**
	 * Post processing performed after the execution of the process method.
	 * 
	 * @return the result of the action
	 * @throws Exception thrown when an error occurred.
	 */
	Object postProcess() throws Exception;
	
	/**
	 * Done after post processing defined to handle the finalizing process.
	 */
	void finalizingProcess();

}
