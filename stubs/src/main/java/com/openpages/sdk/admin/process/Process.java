// Stand-in for the platform's process record: one run of a long running process, its status and progress.
package com.openpages.sdk.admin.process;

import com.openpages.aurora.common.objectid.ActorId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Statuses: 0 pending, 2 queued, 4 started, 8 running, 9 warning, 12 finished with error,
 * 13 terminated by the system, 14 terminated by a user, 16 finished, 17 finished with warnings,
 * 24 finished with partial success, -4 update error.
 */
public class Process implements Serializable, Cloneable {

    private final ProcessId processId;
    private final ProcessTypeId processTypeId;
    private final String name;
    private final String description;
    private final ActorId createdBy;
    private final Date createdOn;
    private final ProcessId parentProcessId;
    private Date modifyDate;
    private int status;
    private int percentComplete;
    private boolean finished;
    private List<Process> childProcesses = new ArrayList<Process>();

    Process(ProcessId processId, ProcessTypeId processTypeId, String name, String description, ActorId createdBy,
            ProcessId parentProcessId) {
        this.processId = processId;
        this.processTypeId = processTypeId;
        this.name = name;
        this.description = description;
        this.createdBy = createdBy;
        this.parentProcessId = parentProcessId;
        this.createdOn = new Date();
        this.modifyDate = createdOn;
    }

    public ProcessId getObjectId() {
        return processId;
    }

    public ProcessId getProcessId() {
        return processId;
    }

    public ProcessTypeId getProcessTypeId() {
        return processTypeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ActorId getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public ProcessId getParentProcessId() {
        return parentProcessId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public int getStatus() {
        return status;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public boolean getIsFinished() {
        return finished;
    }

    public List<Process> getChildProcesses() {
        return childProcesses;
    }

    void update(int status, int percentIncrement, boolean finished) {
        this.status = status;
        this.percentComplete = finished ? 100 : Math.min(100, percentComplete + Math.max(percentIncrement, 0));
        this.finished = finished;
        this.modifyDate = new Date();
    }

    /** A copy holding the given children, for a query result. */
    Process withChildren(List<Process> children) {
        try {
            Process copy = (Process) clone();
            copy.childProcesses = children;
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
