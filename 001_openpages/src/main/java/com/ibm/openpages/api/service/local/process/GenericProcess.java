/*
 * Adapts an API-level AbstractExternalProcess so the platform process framework can run it as a
 * managed process. The constructors derive execution options that require a new transaction, run
 * in the foreground and carry a transaction timeout. They also register this object as the
 * external process's logger. When the framework calls process(), the status is set to started, the
 * external process is initialized once, given its process id, executed and finished;
 * postProcessing passes on the final status. The _initialized flag is shared by process() and
 * log(), so whichever runs first calls initialize() and the other skips it.
 */
package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.process.AbstractExternalProcess;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.process.AbstractProcess;
import com.openpages.aurora.service.framework.process.ProcessExecutionOptions;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.ExternalProcessException;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;

public class GenericProcess extends AbstractProcess {
	/**
	 * The process name is appended to this prefix to look up its configured transaction timeout.
	 */
	public static final String REG_PROCESSES_FOLDER = "/OpenPages/Platform/Processes/"; //$NON-NLS-1$

	private AbstractExternalProcess _extProcess;
	/**
	 * Becomes true only after initialize() returns normally, whether from process() or from log().
	 */
	private boolean _initialized = false;

	public GenericProcess(AuroraAccessToken accessToken, AbstractExternalProcess externalProcess, int transactionTimeout) throws Exception {
		// A positive transactionTimeout overrides the registry value; zero or negative keeps it.
		this(accessToken, externalProcess, getProcessExecutionOpts(externalProcess, transactionTimeout));
	}

	public GenericProcess(AuroraAccessToken accessToken, AbstractExternalProcess externalProcess) throws Exception {
		this(accessToken, externalProcess, getProcessExecutionOpts(externalProcess));
	}

	public GenericProcess(AuroraAccessToken accessToken, AbstractExternalProcess externalProcess, ProcessExecutionOptions opts)
			throws Exception {
		super(accessToken, externalProcess.getProcessType(), externalProcess.getName(), externalProcess.getDescription(), null, null, opts,
				null, 0);
		this._extProcess = externalProcess;
		_managed = true;
		// Runs after _extProcess is assigned, because log() dereferences it as soon as the
		// external process starts logging.
		_extProcess.setLogger(this);
	}

	private static ProcessExecutionOptions getProcessExecutionOpts(AbstractExternalProcess externalProcess, int transactionTimeout) {
		ProcessExecutionOptions opts = getProcessExecutionOpts(externalProcess);
		// Example: 600 sets the timeout to 600, while 0 leaves the registry value already set by
		// the one-argument overload.
		if( transactionTimeout > 0) {
			opts.setTransactionTimeout(getTrnTO(externalProcess.getName(), transactionTimeout));
		}
		return opts;
	}

	private static ProcessExecutionOptions getProcessExecutionOpts(AbstractExternalProcess externalProcess) {
		ProcessExecutionOptions opts = new ProcessExecutionOptions();
		opts.setIsNewTransactionRequired(true);
		opts.setIsRunInBackground(false);
		opts.setTransactionTimeout(getTrnTO(externalProcess.getName(), 0));

		return opts;
	}

	private static final int getTrnTO(String name, int given)
	{
		// Example: a process named "Foo" with given 0 reads the timeout stored under
		// "/OpenPages/Platform/Processes/Foo".
		return given > 0 ? given : ProcessUtil.getTransactionTimeout(REG_PROCESSES_FOLDER + name);
	}

	@Override
	protected void process() throws Exception 	{
		try {
			// status 4: started
			updateProcess(4,
					MessageFormat.format(getAppStringKeyValue("com.label.process.status.started"),_process.getDescription()),0,  //$NON-NLS-1$
					new Date(), null,  getAppStringKeyId("com.label.process.status.started"), //$NON-NLS-1$
					Collections.singletonList(_process.getDescription()), null);

			// Runs only if log() has not already initialized. The process id is set either way.
			if(!_initialized) {
				_extProcess.initialize();
				_initialized = true;
			}
			// Set on every run, even when log() did the initialization earlier.
			_extProcess.setProcessId(Helper.convert(_process.getProcessId()));
			_extProcess.execute();
			finishProcess(null);
		} catch(ExternalProcessException e){
			// status 12: finished with error
			updateProcess(12, e.getMessage(), 100, null, new Date(),
					e.getKeyId(), e.getParams(), e.getErrorMessageId());
			// This path records status 12 at 100 percent with the exception's key id, params and
			// error message id, and does not call finishProcess before rethrowing.
			throw e;
		} catch(Exception e) {
			// Any other failure goes through finishProcess with the exception, so the framework
			// records it, and is then rethrown.
			finishProcess(e);
			throw e;
		}
	}

	@Override
	protected void postProcessing() {
		_extProcess.postProcessing(getStatus());
	}

	@Override
	public void log(int status, String msg) {
		// A failed initialize() is only logged and leaves _initialized false, so the next log() or
		// process() tries again; the message is queued either way.
		if(!_initialized) {
			try {
				_extProcess.initialize();
				_initialized = true;
			}	catch (Exception e) {
				LoggerFactory.getLogger().error("External process initialization failed.",e); //$NON-NLS-1$
			}
		}
		_extProcess.logQueueMessage(status, msg);
	}
}
