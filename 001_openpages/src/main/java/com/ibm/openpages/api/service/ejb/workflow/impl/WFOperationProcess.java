/*
 * Runs one workflow transition as a managed background process. The constructor captures the
 * transition context and the calling thread's chained-launch list. process() restores a copy of
 * that list into the worker thread's thread local, keeps the session alive, and hands the context
 * to WFProcessManager.processTransition. On failure it records a failed-process event in a
 * separate managed process and rethrows. The finally block always clears the thread local, and
 * postProcessing switches keep-alive off again.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.framework.process.AbstractProcess;
import com.openpages.aurora.service.framework.process.IManagedProcessManager;
import com.openpages.aurora.service.framework.process.ManagedProcessHelper;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.ArrayList;
import java.util.List;

public class WFOperationProcess extends AbstractProcess {
	
	private WFTransitionContext context = null;
	private final List<Id> originalChainedLaunchList;

	public WFOperationProcess(AuroraAccessToken token, String description, int transactionTimeout,WFTransitionContext context) throws Exception
	{
		// The same code, 80, is passed as the process type and used to look up the process name;
		// the workflow process id is converted to a WFProcessInstanceId for the base class.
		super(
				token, 
				80, 
				ProcessUtil.getProcessName(80), 
				description, 
				null,
				Helper.convert(WFProcessInstanceId.class, context.getProcess().getId()),
				true, 
				transactionTimeout, 
				true);
		_managed = true; // run as a managed process
		this.context = context;
		// The list is read here because a thread local belongs to the thread that builds this
		// object, and process() later reads it from a field.
		this.originalChainedLaunchList = WFProcessManager.chainedProcessLaunchList.get();
	}
	
	public void process() throws Exception {
		String methodName = "process";
		long starttime = WFLogUtil.logEnterAndReturnTime(WFOperationProcess.class, methodName);
		final WFProcessManager procMgr = new WFProcessManager(_token);
		try
		{
		    context.getSession().setKeepAlive(true);
		    // Propagate the chained launch list captured at construction to this thread.
		    if(originalChainedLaunchList != null)
		    {
		        // A copy is installed so changes made during the transition do not alter the list
		        // captured at construction.
		        WFProcessManager.chainedProcessLaunchList.set(new ArrayList<>(originalChainedLaunchList));
		    }
		    
			procMgr.processTransition(context);
		}
		catch(final Exception e)
		{
		    IManagedProcessManager mgr = ManagedProcessHelper.getManagedProcessManager();
		    // The failure event is logged by its own managed process. A failure while logging only
		    // goes to the logger, so the original exception is still rethrown to the caller.
		    mgr.startManagedProcess(new Runnable(){
                @Override
                public void run()
                {
                    try
                    {
                        procMgr.logFailedProcessEvent(context.getProcess().getId(), "Exception occurred processing transition '" + context.getTransition().getName() + "'.  Please check logs for more details." ,e);
                    }
                    catch(Exception e2)
                    {
                        LoggerFactory.getLogger().error("Failed to log failed process event for " + context.getProcess().getId(), e2);
                    }
                }
		    });
            throw e;
		}
		finally
		{
		    // Exit logging and thread-local cleanup run on success and on failure, so a reused
		    // thread does not carry this launch list into later work.
		    WFLogUtil.logExit(WFOperationProcess.class, methodName, starttime, null, new Object[] {getProcessId(), context});
            // cleanup the thread local
            WFProcessManager.chainedProcessLaunchList.remove();
		}		
	}
	
	/**
	 * Undoes the setKeepAlive(true) made in process(); any exception while doing so is ignored.
	 */
	protected void postProcessing()
	{
	    try
	    {
	        this.context.getSession().setKeepAlive(false);
	    }
	    catch (Exception e)
	    {
	        //no-op
	    }
	}
}
