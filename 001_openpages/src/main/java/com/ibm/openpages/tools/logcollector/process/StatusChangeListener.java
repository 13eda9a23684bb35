package com.ibm.openpages.tools.logcollector.process;

/**
 * Told of each step the log collector completes, for example to log it on the process that
 * launched the collector.
 */
public interface StatusChangeListener
{
	public void onStatusChanges(LogCollectorProcessResult logCollectorProcessResult);
}
