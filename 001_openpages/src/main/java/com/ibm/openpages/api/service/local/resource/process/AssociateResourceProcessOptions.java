package com.ibm.openpages.api.service.local.resource.process;

import java.io.Serializable;

/**
 * The options to control the associate resource process.
 * 
 */
public class AssociateResourceProcessOptions implements Serializable {
    /**
     * Defaults: 100 permission errors, chunks of 20, reports at least 50 apart, at most about 20
     * reports, result email on.
     */
    private static final long serialVersionUID = 5053392334160153983L;

    /** If the errors encountered exceed this threshold the process will fail. */
    private int maximumPermissionErrors = 100;

    /** The amount of objects to associate at one time. */
    private int chunkSize = 20;
    /** The minimum number of objects between progress reports. */
    private int minimumReportChunkSize = 50;
    /** The maximum number of progress reports to send. */
    private int maximumReportCount = 20;
    
    /** Should an email be sent with the associated results. */ 
    private boolean sendResultEmail = true;

    /**
     * Default constructor with the default option values.
     */
    public AssociateResourceProcessOptions() {
    }

    /**
     * The number of errors that can occur for individual errors before an exception will be returned.
     * @return the maximumPermissionErrors
     */
    public int getMaximumPermissionErrors() {
        // The process fails once the running count of denied children exceeds this value, so the
        // default of 100 fails on the 101st.
        return maximumPermissionErrors;
    }

    /**
     * The number of errors that can occur for individual errors before an exception will be returned.
     * @param maxErrorCount the maximumPermissionErrors to set
     */
    public void setMaximumPermissionErrors(final int maxErrorCount) {
        // A negative value fails on the first denied child.
        this.maximumPermissionErrors = maxErrorCount;
    }

    /**
     * Get the count of objects to define one chunk to commit.
     * @return the chunkSize
     */
    public int getChunkSize() {
        return chunkSize;
    }

    /**
     * Set the count of objects to define one chunk to commit.
     * @param chunkSize the chunkSize to set
     */
    public void setChunkSize(final int chunkSize) {
        // Must be positive, or the association loop never advances.
        this.chunkSize = chunkSize;
    }

    /**
     * Get the minimum number of objects between progress reports.
     * @return the minimumReportChunkSize
     */
    public int getMinimumReportChunkSize() {
        return minimumReportChunkSize;
    }

    /**
     * Set the minimum number of objects between progress reports.
     * @param minimumReportChunkSize the minimumReportChunkSize to set
     */
    public void setMinimumReportChunkSize(final int minimumReportChunkSize) {
        // Capped by the number of children, so small runs still get one report at the end.
        this.minimumReportChunkSize = minimumReportChunkSize;
    }

    /**
     * @return the maximumReportCount
     */
    public int getMaximumReportCount() {
        return maximumReportCount;
    }

    /**
     * @param maximumReportCount the maximumReportCount to set
     */
    public void setMaximumReportCount(final int maximumReportCount) {
        // Must not be zero; the child count is divided by it.
        this.maximumReportCount = maximumReportCount;
    }

	/**
	 * @return the sendResultEmail
	 */
	public boolean isSendResultEmail() {
		return sendResultEmail;
	}

	/**
	 * @param sendResultEmail the sendResultEmail to set
	 */
	public void setSendResultEmail(boolean sendResultEmail) {
		this.sendResultEmail = sendResultEmail;
	}

}
