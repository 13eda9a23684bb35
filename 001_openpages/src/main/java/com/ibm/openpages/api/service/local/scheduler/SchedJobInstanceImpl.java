/*
 * Links one run to its job, the schedule that fired it and a further process id, along with its
 * created and modified dates. Unlike the other scheduler classes here it has no Jackson
 * annotations, so any JSON mapping would go through the getters and setters by default. Nothing is
 * validated, and the Dates and Ids are kept by reference.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobInstance;

import java.io.Serializable;
import java.util.Date;

/**
 * Internal version of the ISchedJobInstance interface: one recorded run of a job. The
 * scheduler fills it from the stored row; callers only read it.
 */
public class SchedJobInstanceImpl implements ISchedJobInstance, Serializable {

    private static final long serialVersionUID = -7781064555899765005L;

    /**
     * All ids are null until set, so a reader must handle a run whose schedule or process id was
     * never filled.
     */
    private Id id;
    private Id jobId;
    private Id jobScheduleId;
    private Id jobInstanceProcId;
    /**
     * Both dates are stored as the same Date objects the setters received.
     */
    private Date modifiedDate;
    private Date createdDate;

    @Override
    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    @Override
    public Id getJobId() {
        return jobId;
    }

    public void setJobId(Id jobId) {
        this.jobId = jobId;
    }

    @Override
    public Id getJobScheduleId() {
        return jobScheduleId;
    }

    public void setJobScheduleId(Id jobScheduleId) {
        this.jobScheduleId = jobScheduleId;
    }

    @Override
    public Id getJobInstanceProcId() {
        return jobInstanceProcId;
    }

    public void setJobInstanceProcId(Id jobInstanceProcId) {
        this.jobInstanceProcId = jobInstanceProcId;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

}
