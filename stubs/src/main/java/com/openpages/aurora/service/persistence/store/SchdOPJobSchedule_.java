// Stand-in for the platform's SchdOPJobSchedule_ store row: one schedule (cron expression and time window) of a scheduled job.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.common.objectid.SchdOPJobScheduleId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class SchdOPJobSchedule_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "schdJobScheduleId";
    }

    @Override
    protected Class<SchdOPJobScheduleId> getIdClass() {
        return SchdOPJobScheduleId.class;
    }

    public SchdOPJobScheduleId getSchdOPJobScheduleId() {
        return getId("schdJobScheduleId", SchdOPJobScheduleId.class);
    }

    public SchdOPJobDetailId getSchdOPJobDetailId() {
        return getId("schdJobId", SchdOPJobDetailId.class);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String value) {
        setAttribute("description", value);
    }

    public String getJsonDisplay() {
        return getString("jsonDisplay");
    }

    public void setJsonDisplay(String value) {
        setAttribute("jsonDisplay", value);
    }

    public String getTriggerName() {
        return getString("triggerName");
    }

    public String getTriggerGroup() {
        return getString("triggerGroup");
    }

    public String getCronExpression() {
        return getString("cronExpression");
    }

    public void setCronExpression(String value) {
        setAttribute("cronExpression", value);
    }

    public Date getStartTime() {
        return getDate("startTime");
    }

    public void setStartTime(Date value) {
        setAttribute("startTime", value);
    }

    public Date getEndTime() {
        return getDate("endTime");
    }

    public void setEndTime(Date value) {
        setAttribute("endTime", value);
    }

    public boolean isDeleted() {
        return getBoolean("isDeleted");
    }

    public void setDeleted(boolean value) {
        setAttribute("isDeleted", value);
    }

    public void setModifiedBy(ActorId value) {
        setAttribute("modifiedBy", value);
    }

    public ActorId getModifiedBy() {
        return getId("modifiedBy", ActorId.class);
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    public void setModifiedDate(Date value) {
        setAttribute("modifiedDate", value);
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
