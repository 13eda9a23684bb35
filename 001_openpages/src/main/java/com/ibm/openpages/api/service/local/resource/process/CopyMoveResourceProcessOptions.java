package com.ibm.openpages.api.service.local.resource.process;

import java.io.Serializable;

/**
 * Container for the options relating to the copy resource process.
 *
 */
public class CopyMoveResourceProcessOptions implements Serializable {
	private static final long serialVersionUID = 5053392334160153983L;

	/**
	 * Defaults are chunk size 20, minimum report chunk size 50, maximum report count 20, and the
	 * result email enabled. The setters accept any value, including zero or negatives.
	 */
	private int chunkSize = 20;
	private int minimumReportChunkSize = 50;
	private int maximumReportCount = 20;
	private boolean sendResultEmail = true;

	public int getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public int getMinimumReportChunkSize() {
		return minimumReportChunkSize;
	}

	public void setMinimumReportChunkSize(int minimumReportChunkSize) {
		this.minimumReportChunkSize = minimumReportChunkSize;
	}

	public int getMaximumReportCount() {
		return maximumReportCount;
	}

	public void setMaximumReportCount(int maximumReportCount) {
		this.maximumReportCount = maximumReportCount;
	}

	/**
	 * Determines whether or not we will send an email when complete.
	 *
	 * @return true if we should send a result email
	 */
	public boolean isSendResultEmail() {
		return sendResultEmail;
	}

	public void setSendResultEmail(boolean sendResultEmail) {
		this.sendResultEmail = sendResultEmail;
	}
}
