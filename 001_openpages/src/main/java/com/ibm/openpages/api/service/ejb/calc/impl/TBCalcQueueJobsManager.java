package com.ibm.openpages.api.service.ejb.calc.impl;

import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.security.server.wlp.OpenPagesServerQuiesceListener;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.framework.process.ManagedProcessHelper;
import com.openpages.aurora.service.persistence.store.TBCalcQueue_;
import com.openpages.aurora.service.security.SecurityServiceException;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.common.TransactionWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;

/**
 * Manages asynchronous calculation jobs.
 */
public class TBCalcQueueJobsManager extends AbstractManager implements OpenPagesServerQuiesceListener.OPQuiesceListener

{
	private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();	
	/**
	 * Stays null if construction fails, so the next getInstance call tries again.
	 */
	private static TBCalcQueueJobsManager mgr = null;
	private List<TBCalcQueueProcessor> processors = new ArrayList<TBCalcQueueProcessor>();
	private TBCalcAuroraManager calcAuroraMgr;
	/**
	 * Set after a successful unlock and cleared by each queue poll, so locks are released once per
	 * disabled period, not on every loop.
	 */
	private boolean unlockDone = false;
	private boolean inShutdown = false;

	/**
	 * Constructor
	 * @throws Exception Throws an exception if system login fails.
	 */
	private TBCalcQueueJobsManager() throws Exception 
	{
		// Runs under a system session whose token is logged out in shutdown.
		super(SecurityUtil.systemLogin());
		calcAuroraMgr = new TBCalcAuroraManager(token);
	}
	
	/**
	 * Returns instance of TBCalcQueueJobsManager
	 * @return Returns instance of TBCalcQueueJobsManager or null if an exception 
	 * occurs during the manager initialization.
	 */
	public static synchronized TBCalcQueueJobsManager getInstance() 
	{
		if (mgr == null) {
			try {
				mgr = new TBCalcQueueJobsManager();
				// Registered so that a server stop calls shutdown.
				OpenPagesServerQuiesceListener.register(mgr);
			} catch (Exception e) {
				logger.error("Failed to initialize TBCalcQueueJobsManager", e);
				TBCalcLogUtil.logError(TBCalcQueueJobsManager.class, "getInstance", null, e);
			}
		}
		return mgr;
	}
	
	/**
	 * Starts the number of asynchronous jobs configured in the registry to handle calculation queue processing.
	 * If the registry configuration changes, the number of running asynchronous jobs will 
	 * be adjusted as specified in the registry.
	 */
	public void startup() throws Exception
	{
		// Release queue records still locked from earlier processing.
		unlockQueue();

		// Defaults to 3. Values below 1 are raised to 1, so at least one job always runs.
		int jobsCount = Registry.getIntValue(TBCalcConstants.REG_ASYNC_CONCURRENT_CALC, 3);
		buildJobs(Math.max(1, jobsCount));
		
	}


	/**
	 * Unlocks the records from the queue returning them to the available status if the records were being processed.
	 * @throws Exception
	 */
	public void unlockQueue() throws Exception 
	{
		
		// Repeat calls do nothing until a poll clears the flag.
		if (unlockDone) return;
		String method = "unlockQueue";
		long logTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcQueueJobsManager.class, method);
		
		TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() 
		{
			@Override
			public void execute() throws Exception {
				calcAuroraMgr.unlockAllInQueue();
			}
			
		}, token);	

		unlockDone = true;
		TBCalcLogUtil.logExit(TBCalcQueueJobsManager.class, method, logTime, null, new Object[] {});	
	}

	private synchronized void buildJobs(int jobsCount) throws Exception 
	{
		
		try{

			// Only grows the pool; shrinking happens in checkJobs. Stops adding once shutdown has
			// begun.
			while (jobsCount > this.processors.size()) {	
				if (inShutdown)	return;
				TBCalcQueueProcessor proc = new TBCalcQueueProcessor();
				this.processors.add(proc);
				ManagedProcessHelper.getManagedProcessManager().startManagedProcess(proc);
				logger.debug("Adding asynchronous job for calculation processing by the id: " + proc.getLockId() + " , totaling " + processors.size());
			}
		} catch (Exception e) {
			// Failures caused by server shutdown stop the manager instead of propagating.
			if (isShutdownError(e)) {
				logger.debug("Service call failed since the server is being shut down.", e);
				shutdown();
				return;
			}
			
			throw e;
		}
		
	}

	/**
	 * Checks whether new jobs should be started or extra jobs should be stopped in case the registry was modified.
	 * @param proc The processor that is being evaluated.
	 * @throws Exception In the case of OpenPages failure
	 */
	public synchronized void checkJobs(TBCalcQueueProcessor proc) throws Exception
	{
		
		int jobsCount = Math.max(1, Registry.getIntValue(TBCalcConstants.REG_ASYNC_CONCURRENT_CALC, 3));
		buildJobs(jobsCount);
		
		// Only the calling processor is removed, so the pool shrinks one job per check. Going from
		// 3 jobs to a setting of 1 takes two processors calling in.
		if (jobsCount < processors.size()) {
			processors.remove(proc);
			proc.requestShutdown();
			logger.debug("Removing asynchronous job for calculation processing by the id " + proc.getLockId() + ", totaling " + processors.size());
			
		}
	}

	/**
	 * Runs holding this monitor. wait releases it, letting other processors, wakeup and shutdown
	 * get in.
	 */
	synchronized List<TBCalcQueue_> poll(final TBCalcQueueProcessor proc) throws Exception {
		final String method = "poll";
		while (true) {
			checkJobs(proc);
			// An empty list tells the processor to stop.
			if (inShutdown || proc.isShutdownRequested()) {
				return Collections.emptyList();
			}
			
			try {
				final List<TBCalcQueue_> queueItems = new ArrayList<TBCalcQueue_>();
				// Polling needs the environment property and both registry switches. If the
				// environment property disables it, nothing is unlocked; if a registry switch
				// does, locked records are released instead.
				if (Boolean.valueOf( AuroraEnv.getProperty(TBCalcConstants.AURORA_ASYNC_CALCULATION_ENABLED,"true"))) {
					if (Registry.getBooleanValue(TBCalcConstants.REG_ENABLED, true) &&
							Registry.getBooleanValue(TBCalcConstants.REG_ASYNC_ENABLED, true)
						) {
						// Re-arms unlockQueue so a later disable releases locks again.
						unlockDone = false;
						long logTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcQueueJobsManager.class, method + "#pollQueue");
			
						TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() 
						{
							@Override
							public void execute() throws Exception {
								queueItems.addAll( calcAuroraMgr.pollQueue(proc.getLockId(), Registry.getBooleanValue(TBCalcConstants.REG_ASYNC_QUEUE_BUILDER_ONLY, false)) );
							}
							
						}, token);		
						TBCalcLogUtil.logExit(TBCalcQueueJobsManager.class, method + "#pollQueue", logTime, null, queueItems.toArray());
					} else {
						unlockQueue();
					}
				}
				if (queueItems.size() > 0)
				{
					return queueItems;
				}
			} catch (Exception e) {			
				if (isShutdownError(e)) {
					logger.debug("Service call failed since the server is being shut down.", e);
					shutdown();
				} else {
					logger.error("Failed to poll asynchronous calculation from the queue", e);
					TBCalcLogUtil.logError(TBCalcQueueJobsManager.class, method, null, e);
				}
			}
	
			// Wait for delayed Time in seconds
			int pollPeriod = Registry.getIntValue(TBCalcConstants.REG_ASYNC_POLLING_PERIOD, 60);
			// The period is in seconds, default 60, so 60 gives wait(60000). wakeup, wakeupAll or
			// shutdown can end the wait early.
			proc.setIdle(true);
			// Interrupts are swallowed, and the idle flag is reset however the wait ends.
			try { this.wait(pollPeriod * 1000); } catch (InterruptedException e) {} finally { proc.setIdle(false); }
		}
		
		
	}
	
	/**
	 * Checks whether the given error is associated to Aurora or Open Pages 
	 * being shut down on some other context, in which case there is no
	 * actual error, only a failure that prevents calculations to run
	 * 
	 * @param e The error raised
	 * @return Returns true whether the error is associated or not to a shutdown process
	 */
	static boolean isShutdownError(Throwable e) {
		// Walks the cause chain. The equals checks stop on an exception that is its own cause, and
		// a null cause ends the walk with false.
		if (e instanceof OpenpagesRuntimeException) {
			Throwable originalCause = ((OpenpagesRuntimeException) e).getOriginalCause();
			return !e.equals(originalCause) && isShutdownError(originalCause);
		}
		
		if (e instanceof AuroraException) {
			Throwable originalCause = ((AuroraException) e).getOriginalCause();
			return !e.equals(originalCause) && isShutdownError(originalCause);
		}
		
		if (e instanceof IllegalStateException) {
			// Raised when the osgi bundle no longer exists
			return e.getMessage() != null && (
					e.getMessage().contains("Module has been uninstalled") || 
					e.getMessage().contains("BundleContext is no longer valid")
				);
		}
		
		// Any naming failure is treated as a shutdown.
		if (e instanceof NamingException) {
			return true;
		}
		
		if (e != null) {
			Throwable cause = e.getCause();
			return !e.equals(cause) && isShutdownError(cause);
		}
		
		return false;
	}

	/**
	 * Cancels any job in progress and prevent new jobs from starting.
	 */
	public synchronized void shutdown()
	{
		// Set first so that buildJobs and poll stop before the processors are cleared.
		inShutdown = true;
		TBCalcLogUtil.logDebugMessage(TBCalcQueueJobsManager.class, "shutdown", "Shut down asynchronous calculation jobs manager.");
		for (TBCalcQueueProcessor proc : this.processors)
		{
			proc.requestShutdown();
		}	
		processors.clear();
		
		
		SecurityHelper securityHelper = new SecurityHelper(token, 11);
		try {
			securityHelper.logout(token);
		} catch (SecurityServiceException e) {
			TBCalcLogUtil.logDebugMessage(TBCalcQueueJobsManager.class, "shutdown", "Error logging out of system session: " + e.getLocalizedMessage());
		}

		// Wakes every waiting processor so it sees inShutdown and returns an empty list.
		this.notifyAll();
		
		
		
	}
	/**
	 * Wakes up one job to check for any records pending calculation.
	 */
	public synchronized void wakeup()
	{
		TBCalcLogUtil.logDebugMessage(TBCalcQueueJobsManager.class, "wakeup", "Notifying one job to wake up and start processing the queue");
		// Wakes a single waiting processor; which one is not specified.
		this.notify();
	}
	/**
	 * Wakes up all the jobs to check for any records pending calculation.
	 */
	public synchronized void wakeupAll()
	{
		TBCalcLogUtil.logDebugMessage(TBCalcQueueJobsManager.class, "wakeupAll", "Notifying all the jobs to wake up and start processing the queue");
		this.notifyAll();
	}	

	@Override
	public void serverStopping() {
		logger.debug("The application server is stopping. Terminating TBCalcQueueJobsManager.");
		shutdown();
	}
}
