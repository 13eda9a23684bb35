package com.ibm.openpages.api.workflow.actions;

import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFTransition;

/**
 * <p>
 * This interface provides access to context of workflow operation evaluation.
 * </p>
 */
public interface IWFOperationContext extends IEvaluationContext {

	/**
	 * Where the operation runs, as reported by getActivityContext. GATEWAY means the context holds
	 * gateways but no activities, so code that branches on this value should not assume an
	 * activity is present.
	 */
	public enum ActivityContext {
		/**
		 * Current activity context.
		 */
		CURRENT,
		/**
		 * New activity context, e.g. perform operation within new activity.
		 */
		NEW,
		/**
		 * Activity context has no activities, but gateways, e.g. perform operation within gateway.
		 */
		GATEWAY
	}

	/**
	 * 
	 * 
	 * @return Provides access to workflow process definition of current operation being executed.
	 */
	public IWFProcessDefinition getProcessDefinition();

	/**
	 * @return returns process instance.
	 */
	public IWFProcess getProcess();

	/**
	 * @return returns transition comment.
	 */
	public String getTransitionComment();

	/**
	 * 
	 * 
	 * @return Provides access to workflow activity instance.
	 */
	public IWFActivityInstance getActivityInstance();

	/**
	 * 
	 * 
	 * @return Provides access to definition of workflow activity.
	 */
	public ActivityContext getActivityContext();

	/**
	 * 
	 * 
	 * @return Provides access to workflow transition instance.
	 */
	IWFTransition getTransition();

	/**
	 * Not used.
	 */
	@Deprecated
	public void cleraObjectsCache();

	/**
	 * Internal method to flush resource cache.
	 * 
	 * @throws Exception
	 */
	public void flushResourceCache() throws Exception;
}
