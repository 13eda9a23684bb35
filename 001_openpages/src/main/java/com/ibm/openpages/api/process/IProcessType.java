package com.ibm.openpages.api.process;

import com.ibm.openpages.api.metadata.Id;

/**
 *
 * An instance of this class reflects the configuration of a process
 * Processes are defined in process types
 *
 */

public interface IProcessType {

    /**
     * retrieves the ID of this process type
     * @return
     */
    public Id getProcessTypeId();

    /**
     * retrieves the name of this process type
     * @return
     */
    public String getName();

    /**
     * retrieves the description of this process type
     * @return
     */
    public String getDescription();
    
    /**
     * retrieves the default timeout of this process
     * @return
     */
    public int getDefaultTimeSeconds();
    
    /**
     * Whether this particular process type have multiple
     * concurrent running instances.
     * If this is <code>true</code>, then there may be multiple
     * running instances of this process type,
     * otherwise it can run only one instance at a time.
     * @return
     */
    public boolean isMultipleInstance();
    
    /**
     * Whether to terminate the process after start.
     * If true, the process status will become terminated after it is triggered.
     * This is mostly for test purpose.
     * @return
     */
    public boolean isTerminateUponStart();
}
