// Stand-in for the platform's SchdOPJobInstance_ store row: one run of a scheduled job, by its process id and schedule.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.common.objectid.SchdOPJobInstanceId;
import com.openpages.aurora.common.objectid.SchdOPJobInstanceProcId;
import com.openpages.aurora.common.objectid.SchdOPJobScheduleId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class SchdOPJobInstance_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "schdJobInstanceId";
    }

    @Override
    protected Class<SchdOPJobInstanceId> getIdClass() {
        return SchdOPJobInstanceId.class;
    }

    public SchdOPJobInstanceId getSchdOPJobInstanceId() {
        return getId("schdJobInstanceId", SchdOPJobInstanceId.class);
    }

    public SchdOPJobDetailId getSchdOPJobDetailId() {
        return getId("schdJobId", SchdOPJobDetailId.class);
    }

    public SchdOPJobScheduleId getSchdOPJobScheduleId() {
        return getId("schdJobScheduleId", SchdOPJobScheduleId.class);
    }

    public SchdOPJobInstanceProcId getSchdOPJobInstanceProcId() {
        return getId("schdJobInstanceProcId", SchdOPJobInstanceProcId.class);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    /** The category and class of the job this row belongs to are read from the job's row. */
    @Override
    public Object getAttribute(String name) {
        if ("category".equals(name) || "class".equals(name)) {
            PersistentObject job = PersistenceManager.stored("SchdOPJobDetail_", getSchdOPJobDetailId());
            return job == null ? null : job.getAttribute(name);
        }
        return super.getAttribute(name);
    }
}
