/*
 * Holds one process's summary as a plain mutable bean: the setters store each value and the
 * IProcessInfo getters return it unchanged. Nothing is validated or copied, so the setters accept
 * null and any int, and the getters hand back the stored references.
 */
package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.security.IUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation for {@link IProcessInfo}.
 */
public class ProcessInfoImpl implements IProcessInfo {

    private Id processId;
    private String name;
    private String description;
    private Id processTypeId;
    /**
     * Defaults to false until setFinished is called. It is stored apart from status, and no setter
     * keeps the two in step.
     */
    private boolean finished;
    /**
     * The Date is kept by reference, so a caller that changes the Date it passed in also changes
     * what getCreatedOn returns.
     */
    private Date createdOn;
    private IUser createdBy;
    private ProcessStatus status;
    /**
     * Null until setParentProcessId is called.
     */
    private Id parentProcessId;
    /**
     * Defaults to 0. setPercentComplete stores any int without checking it, so a value such as 150
     * or -1 is returned exactly as given.
     */
    private int percentComplete;
    // Never null: ProcessHelper adds the converted children to this list.
    private List<IProcessInfo> childProcesses = new ArrayList<IProcessInfo>();

    /**
     * @inheritDoc
     */
    @Override
    public Id getProcessId() {
        return processId;
    }
    public void setProcessId(Id processId) {
        this.processId = processId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Id getProcessTypeId() {
        return processTypeId;
    }
    public void setProcessTypeId(Id processTypeId) {
        this.processTypeId = processTypeId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isFinished() {
        return finished;
    }
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Date getCreatedOn() {
        return createdOn;
    }
    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * @inheritDoc
     */
    @Override
    public IUser getCreatedBy() {
        return createdBy;
    }
    public void setCreatedBy(IUser createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ProcessStatus getStatus() {
        return status;
    }
    public void setStatus(ProcessStatus status) {
        this.status = status;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Id getParentProcessId() {
        return parentProcessId;
    }
    public void setParentProcessId(Id parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getPercentComplete() {
        return percentComplete;
    }
    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IProcessInfo> getChildProcesses() {
        // Returns the live list, not a copy, so adding to it changes this object's children. There
        // is no setter, so the list can only be filled through this getter.
        return childProcesses;
    }
}
