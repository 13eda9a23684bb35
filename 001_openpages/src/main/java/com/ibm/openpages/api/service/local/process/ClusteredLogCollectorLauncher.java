/*
 * Opens its own session under the "OPSystem" user when constructed and builds an application
 * service on that session. logCollectorLaunch then uses the service to start a log collector that
 * gathers log files under a given parent process id. The session and service are kept in fields
 * and reused by every launch.
 */
package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.LaunchLogCollectorOptions;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.api.service.local.SessionFactory;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.common.IllegalOperationException;

/**
 * A utility class used by callers to launch a clustered log collector process.
 */

public class ClusteredLogCollectorLauncher
{
	private IApplicationService as;
	/**
	 * the local OP session
	 */
	private OpenpagesSession session;
	private ProcessId parentProcessID;

	public ClusteredLogCollectorLauncher()
	{
		// This first context carries only credentials for SessionFactory; the service factory gets
		// a second context that holds the new session.
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, "OPSystem"); //$NON-NLS-1$
		context.put(Context.SERVICE_USER_PASSWORD, SecurityUtil.getSystemPassword());

		SessionFactory sessionFactory = new SessionFactory();
		session = (OpenpagesSession) sessionFactory.create(context);

		context = new Context();
		context.put(Context.SERVICE_SESSION, session);
		LocalServiceFactory serviceFactory = new LocalServiceFactory(context);
		as = serviceFactory.createApplicationService();
	}

	public void logCollectorLaunch(String processID) throws IllegalOperationException, OpenpagesSessionException, OpenpagesServiceException
	{
		LaunchLogCollectorOptions options = new LaunchLogCollectorOptions();
		// processID must be a decimal long, otherwise new Long throws NumberFormatException,
		// including for null; each call overwrites parentProcessID.
		parentProcessID = new ProcessId(new Long(processID));
		options.setCollectLogFiles(true);
		as.launchLogCollector(options, parentProcessID);
	}
}
