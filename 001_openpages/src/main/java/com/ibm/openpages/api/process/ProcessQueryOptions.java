package com.ibm.openpages.api.process;

import com.ibm.openpages.api.metadata.Id;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * A <code>ProcessQueryOptions</code> object stores settings to control the execution of queries.
 *
 *
 */

public class ProcessQueryOptions {

    // Fields
    private Id processId;
    /**
     * The Id and Date fields start null, and every setter stores its argument unchecked, null
     * included.
     */
    private Id parentProcessId;
    private Date createdOnBegin = null;
    private Date createdOnEnd = null;
    private Id createdById;
    private boolean includeAllChildren = false;
    /**
     * Both lists start empty and are never replaced. Their getters therefore never return null.
     */
    private List<Id> processTypes = new ArrayList<Id>();	//	stores an internal id of an IProcessType object
    private List<ProcessStatus> statusList = new ArrayList<ProcessStatus>();

    /**
     * Returns the <code>Process</code> object that is associated with this
     * <code>ProcessQueryOptions</code> object.
     *
     * @return  the <code>Process</code> object that is associated with this
     *          <code>ProcessQueryOptions</code> object
     */
    public Id getProcessId(){
        return processId;
    }

    /**
     * Associates the given <code>Process</code> object with this
     * <code>ProcessQueryOptions</code> object.
     *
     * @param processId
     */
    public void setProcessId(Id processId){
        // Overwrites any earlier value. Passing null is accepted and stored as is.
        this.processId = processId;
    }

    /**
     * Returns the parent <code>Process</code> object that is associated with this
     * <code>ProcessQueryOptions</code> object.
     *
     * @return  the <code>Process</code> object that is associated with this
     *          <code>ProcessQueryOptions</code> object
     */
    public Id getParentProcessId(){
        return parentProcessId;
    }

    /**
     * Associates the given parent <code>Process</code> object with this
     * <code>ProcessQueryOptions</code> object.
     *
     * @param parentProcessId
     */
    public void setParentProcessId(Id parentProcessId){
        // Per setIncludeAllChildren, once this is set the includeAllChildren flag is ignored.
        this.parentProcessId = parentProcessId;
    }

    /**
     * Returns the <code>Date</code> beginning of the possible range of
     * dates on which to search for processes.
     *
     * @return  the <code>Date</code> beginning of the possible range of
     *          dates on which to search for processes
     */
    public Date getCreatedOnBegin(){
        return createdOnBegin;
    }

    /**
     * Defines the <code>Date</code> beginning of the possible range of
     * dates on which to search for processes.
     *
     * @param createdOnBegin
     */
    public void setCreatedOnBegin(Date createdOnBegin){
        // Nothing checks that the begin date precedes the end date. Either bound may stay null on
        // its own.
        this.createdOnBegin = createdOnBegin;
    }

    /**
     * Returns the <code>Date</code> ending of the possible range of
     * dates on which to search for processes
     *
     * @return  the <code>Date</code> ending of the possible range of
     *          dates on which to search for processes
     */
    public Date getCreatedOnEnd(){
        return createdOnEnd;
    }

    /**
     * Defines the <code>Date</code> ending of the possible range of
     * dates on which to search for processes.
     *
     * @param createdOnEnd
     */
    public void setCreatedOnEnd(Date createdOnEnd){
        this.createdOnEnd = createdOnEnd;
    }

    /**
     * Returns the <code>List</code> of internal IDs of any <code>IProcessType</code> objects
     * that are associated with the <code>ProcessQueryOptions</code> object.
     *
     * @return  the <code>List</code> of internal IDs of any <code>IProcessType</code> objects
     *          that are associated with the <code>ProcessQueryOptions</code> object
     */
    public List<Id> getProcessTypes(){
        // Returns the live list, so adding to or clearing it changes this query directly.
        return processTypes;
    }

    /**
     * Adds an internal ID of an <code>IProcessType</code> to a <code>List</code> of
     * associated process types.
     *
     * @param processTypeId
     */
    public void addProcessType(Id processTypeId){
        // Neither null nor a duplicate id is rejected. Adding the same type twice leaves two
        // entries.
        processTypes.add(processTypeId);
    }

    /**
     * Returns the <code>List</code> of <code>ProcessStatus</code> objects that are
     * associated with the <code>ProcessQueryOptions</code> object.
     *
     * @return  the <code>List</code> of <code>ProcessStatus</code> objects that are
     *          associated with the <code>ProcessQueryOptions</code> object
     */
    public List<ProcessStatus> getStatusList(){
        // Also the live list: changes made through it alter the query.
        return statusList;
    }

    /**
     * Adds a <code>ProcessStatus</code> to a <code>List</code> of associated
     * <code>ProcessStatus</code> objects.
     *
     * @param status
     */
    public void addStatus(ProcessStatus status){
        // Like addProcessType, this accepts duplicates and null without complaint.
        this.statusList.add(status);
    }


    /**
     * Indicates whether child processes are included in the query.
     *
     * @return <code>true</code> if child processes are included; otherwise <code>false</code>
     */
    public boolean isIncludeAllChildren() {
        return includeAllChildren;
    }

    /**
     * When <code>includeAllChildren</code> is set to <code>true</code>, then we will also
     * include all child processes of the <code>primaryProcess</code>.
     * Otherwise, this flag is ignored.
     * This function is also ignored if {@link #getParentProcessId} have been defined.
     *
     * @param includeAllChildren
     */
    public void setIncludeAllChildren(boolean includeAllChildren) {
        // Setting this together with a parent process id raises no error. Per the documentation,
        // the flag simply has no effect then.
        this.includeAllChildren = includeAllChildren;
    }

    /**
     * retrieve the ID of user who created the process
     * 
     * @return
     */
    public Id getCreatedById()
    {
        return createdById;
    }

    /**
     * Specify the ID of user who created the process for the query.
     * 
     * @param createdById 
     */
    public void setCreatedById(Id createdById)
    {
        // Stored as given, with no check that the id names an existing user.
        this.createdById = createdById;
    }
}
