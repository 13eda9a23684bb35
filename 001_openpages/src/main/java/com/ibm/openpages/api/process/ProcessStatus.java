package com.ibm.openpages.api.process;

/**
 * A enum class represents the containing all possible process status.
 * @see IProcessInfo
 *
 */
public enum ProcessStatus
{
    /**
     * Indicates that the process encountered an error while updating the status of the job.
     */
    STATUS_UPDATE_ERROR,

    /**
     * Indicates that the process is pending.
     */
    STATUS_PENDING,

    /**
     * Indicates that the process is queued for execution.
     */
    STATUS_QUEUED,

    /**
     * Indicates that the process has started, but is in initialization.
     */
    STATUS_STARTED,

    /**
     * Indicates that the process is running.
     */
    STATUS_RUNNING,

    /**
     * Indicates that the process is in warning status.
     */    
    STATUS_WARNING,

    /**
     * Indicates that the process status is finished with errors. 
     */    
    STATUS_FINISHED_ERROR,

    /**
     * Indicates that the process status is finished with termination of system.
     */    
    STATUS_TERMINATED_SYSTEM,

    /**
     * Indicates that the process status is finished with termination of user.
     */    
    STATUS_TERMINATED_USER,

    /**
     * Indicates that the process status is finished completely successfully.
     */    
    STATUS_FINISHED_SUCCESS,

    /**
     * Indicates that the process status is finished with warnings.
     */    
    STATUS_FINISHED_WARNING,
    
    /**
     * Indicates that the process status is finished with partial success.
     */
    STATUS_FINISHED_PARTIAL_SUCCESS;
}
