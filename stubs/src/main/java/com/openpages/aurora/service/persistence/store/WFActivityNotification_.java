// Stand-in for the platform's WFActivityNotification_ store row: the reminder settings of an activity instance; read with its activity, workflow and recipient.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.common.objectid.WFActivityNotificationId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.repository.ResourceId;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class WFActivityNotification_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfActivityNotificationId";
    }

    @Override
    protected Class<WFActivityNotificationId> getIdClass() {
        return WFActivityNotificationId.class;
    }

    public WFActivityNotificationId getWfActivityNotificationId() {
        return getId("wfActivityNotificationId", WFActivityNotificationId.class);
    }

    public WFActivityInstanceId getWfActivityInstanceId() {
        return getId("wfActivityInstanceId", WFActivityInstanceId.class);
    }

    public boolean isEnabled() {
        return getBoolean("isEnabled");
    }

    public boolean isNotifyOnDueDate() {
        return getBoolean("notifyOnDueDate");
    }

    public boolean isNotifyAssignees() {
        return getBoolean("notifyAssignees");
    }

    public boolean isNotifySubscribers() {
        return getBoolean("notifySubscribers");
    }

    public Integer getFirstNotification() {
        return getInteger("firstNotification");
    }

    public Integer getNotificationFrequency() {
        return getInteger("notificationFrequency");
    }

    public Integer getOverdueNotificationFrequency() {
        return getInteger("overdueNotificationFrequency");
    }

    public Date getLastNotificationSent() {
        return getDate("lastNotificationSent");
    }

    public void setLastNotificationSent(Date lastNotificationSent) {
        setAttribute("lastNotificationSent", lastNotificationSent);
    }

    public ActorId getAssigneeId() {
        return getId("assigneeId", ActorId.class);
    }

    public ActorId getSubscriberId() {
        return getId("subscriberId", ActorId.class);
    }

    public String getActivityName() {
        return getString("activityName");
    }

    public String getActivityLabel() {
        return getString("activityLabel");
    }

    public String getProcessName() {
        return getString("processName");
    }

    public String getProcessLabel() {
        return getString("processLabel");
    }

    public ResourceId getResourceId() {
        return getId("resourceId", ResourceId.class);
    }

    public Date getDueDate() {
        return getDate("dueDate");
    }

    public boolean isDueToday() {
        return getBoolean("isDueToday");
    }

    public boolean isOverdue() {
        return getBoolean("isOverdue");
    }

    public ActorId getCreatedBy() {
        return getId("createdBy", ActorId.class);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }

    public ActorId getModifiedBy() {
        return getId("modifiedBy", ActorId.class);
    }

    public void setModifiedBy(ActorId modifiedBy) {
        setAttribute("modifiedBy", modifiedBy);
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    public void setModifiedDate(Date modifiedDate) {
        setAttribute("modifiedDate", modifiedDate);
    }

    /** The activity's names, due date and workflow are read from the activity instance; due today and overdue from the due date. */
    @Override
    public Object getAttribute(String name) {
        Object stored = super.getAttribute(name);
        if (stored != null || attributes().containsKey(name)) {
            return stored;
        }
        PersistentObject activityInstance = PersistenceManager.stored("WFActivityInstance_", getWfActivityInstanceId());
        if (activityInstance == null) {
            return null;
        }
        switch (name) {
        case "activityName":
        case "activityLabel":
            return activityInstance.getAttribute("activityName");
        case "processName":
        case "processLabel":
            return activityInstance.getAttribute("processDefinitionName");
        case "resourceId":
        case "dueDate":
            return activityInstance.getAttribute(name);
        case "activityState":
            return activityInstance.getAttribute("state");
        case "isDueToday":
            return dueDay(activityInstance) != null && dueDay(activityInstance).equals(LocalDate.now());
        case "isOverdue":
            return dueDay(activityInstance) != null && dueDay(activityInstance).isBefore(LocalDate.now());
        default:
            return null;
        }
    }

    private static LocalDate dueDay(PersistentObject activityInstance) {
        Date dueDate = (Date) activityInstance.getAttribute("dueDate");
        return dueDate == null ? null : Instant.ofEpochMilli(dueDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
