package com.ibm.openpages.tools.logcollector.process;

import java.util.List;

/**
 * One step of a log collector run: its status, the application string key describing it, the
 * share of the run it took in percent, and the parameters of the key's text.
 */
public class LogCollectorProcessResult
{
	/**
	 * The status of a step, by the process status code it is logged with.
	 */
	public enum Status
	{
		RUNNING(8);

		private final int statsCode;

		Status(int statsCode)
		{
			this.statsCode = statsCode;
		}

		public int getStatsCode()
		{
			return statsCode;
		}
	}

	private final Status status;
	private final String messageKey;
	private final int percentageComplete;
	private final List<String> params;

	public LogCollectorProcessResult(Status status, String messageKey, int percentageComplete, List<String> params)
	{
		this.status = status;
		this.messageKey = messageKey;
		this.percentageComplete = percentageComplete;
		this.params = params;
	}

	public Status getStatus()
	{
		return status;
	}

	public String getMessageKey()
	{
		return messageKey;
	}

	public int getPercentageComplete()
	{
		return percentageComplete;
	}

	public List<String> getParams()
	{
		return params;
	}
}
