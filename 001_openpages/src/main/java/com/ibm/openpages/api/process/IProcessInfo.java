package com.ibm.openpages.api.process;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;
import java.util.List;

/**
 *
 * An instance of <code>IProcessInfo</code> reflects the status
 * of a particularly executed and possibly live process
 */

public interface IProcessInfo {

    /**
     * retrieves the ID of this process
     * <br> The ID represents the unique ID
     * of this executing process.
     * <br><i>Not</i> the id of the process type (for that <a href="#getProcessTypeId()">Click here</a> <i>if you don't know what you should do, ignore this comment</i>)
     * @return
     */
    public Id getProcessId();

    /**
     * retrieves the name of this process
     * <br> This is the name of the process type.
     * <br><i>Not</i> the name of the labeled process (for that <a href="#getDescription()">Click here</a> <i>if you don't know what you should do, ignore this comment</i>)
     *
     * @return
     */
    public String getName();
    
    /** retrieves the description of this process */
    public String getDescription();
    /**
     * Returns the internal id for this process type id
     * <br>This is the id for the process type.
     * <br><i>Not</i> the id of the process instance (for that <a href="#getProcessId()">Click here</a><i>if you don't know what you should do, ignore this comment</i>)
     * 
     * @return
     */
    public Id getProcessTypeId();

    /**
     * indicates whether ths process is finished
     * @return
     */
    public boolean isFinished();

    /**
     * retrieves the date this process was created on
     * @return
     */
    public Date getCreatedOn();

    /** retrieves the user who initiated this process */
    public IUser getCreatedBy();

    /** retrieves the current status of this process */
    public ProcessStatus getStatus();

    /**
     * retrieves the process ID of the parent process
     * this process is child of;
     * the value is null
     * if this is a "top level" process
     * @return
     */
    public Id getParentProcessId();

    /**
     * retrieves the percentage of the process execution progress
     * @return
     */
    public int getPercentComplete();


    /**
     * retrieves a list of child processes that are part if this process;
     * @return
     */
    List<IProcessInfo> getChildProcesses();
}
