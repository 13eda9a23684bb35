// Stand-in for the platform's WFActivityInstance_ store row: one activity of a running workflow; also reads as the search view joining its workflow, definition and actors.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WFActivityInstance_ extends PersistentObject {

    /** Actor roles as the workflow code numbers them. */
    static final int ROLE_ASSIGNEE = 1;
    static final int ROLE_PROCESS_OWNER = 2;
    static final int ROLE_SUBSCRIBER = 3;

    @Override
    protected String getIdAttribute() {
        return "wfActivityInstanceId";
    }

    @Override
    protected Class<WFActivityInstanceId> getIdClass() {
        return WFActivityInstanceId.class;
    }

    public WFActivityInstanceId getWFActivityInstanceId() {
        return getId("wfActivityInstanceId", WFActivityInstanceId.class);
    }

    public WFActivityId getWFActivityId() {
        return getId("wfActivityId", WFActivityId.class);
    }

    public WFProcessInstanceId getWFProcessInstanceId() {
        return getId("wfProcessInstanceId", WFProcessInstanceId.class);
    }

    public void setWFActivityId(WFActivityId wfActivityId) {
        setAttribute("wfActivityId", wfActivityId);
    }

    public WFActivityInstanceId getWFParentId() {
        return getId("wfParentId", WFActivityInstanceId.class);
    }

    public void setWFParentId(WFActivityInstanceId wfParentId) {
        setAttribute("wfParentId", wfParentId);
    }

    public WFActivityInstanceId getWFLastActivityInstanceId() {
        return getId("wfLastActivityInstanceId", WFActivityInstanceId.class);
    }

    public WFProcessDefinitionId getWFProcessDefinitionId() {
        return getId("wfProcessDefinitionId", WFProcessDefinitionId.class);
    }

    public ContentTypeId getContentTypeId() {
        return getId("contentTypeId", ContentTypeId.class);
    }

    public ResourceId getResourceId() {
        return getId("resourceId", ResourceId.class);
    }

    public int getState() {
        return getInt("state");
    }

    public void setState(int state) {
        setAttribute("state", state);
    }

    public String getAction() {
        return getString("action");
    }

    public void setAction(String action) {
        setAttribute("action", action);
    }

    public Date getDueDate() {
        return getDate("dueDate");
    }

    public void setDueDate(Date dueDate) {
        setAttribute("dueDate", dueDate);
    }

    public String getActivityLabel() {
        return getString("activityLabel");
    }

    public int getSubProcessCount() {
        return getInt("subProcessCount");
    }

    public String getGroupByValue() {
        return getString("groupByValue");
    }

    public int getYear() {
        return getInt("year");
    }

    public int getMonth() {
        return getInt("month");
    }

    public int getWeek() {
        return getInt("week");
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

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    /** The search attributes of the workflow, its definition, the activity and the actors, read from their rows. */
    @Override
    public Object getAttribute(String name) {
        Object stored = super.getAttribute(name);
        if (stored != null || attributes().containsKey(name)) {
            return stored;
        }
        switch (name) {
        case "processInstanceId":
            return getWFProcessInstanceId();
        case "activityState":
            return super.getAttribute("state");
        case "activityStartDate":
            return super.getAttribute("createdDate");
        case "activityDueDate":
            return super.getAttribute("dueDate");
        case "activityName":
        case "activityLabel":
            return attribute(activity(), "name");
        case "wfProcessDefinitionVerId":
            return attribute(process(), "wfProcessDefinitionVerId");
        case "resourceId":
            return attribute(process(), "resourceId");
        case "processState":
            return attribute(process(), "state");
        case "processType":
            return attribute(process(), "type");
        case "processStartDate":
            return attribute(process(), "createdDate");
        case "processDueDate":
            return attribute(process(), "dueDate");
        case "processCriticality":
            return attribute(process(), "criticality");
        case "wfProcessDefinitionId":
            return attribute(version(), "wfProcessDefinitionId");
        case "name":
        case "processDefinitionName":
        case "processDefinitionLabel":
            return attribute(definition(), "name");
        case "type":
        case "contentTypeId":
        case "isDisabled":
        case "isAutomated":
            return attribute(definition(), name);
        case "activityAssigneeId":
            return actors("WFActivityActor_", "wfActivityInstanceId", getWFActivityInstanceId(), ROLE_ASSIGNEE);
        case "activitySubscriberId":
            return actors("WFActivityActor_", "wfActivityInstanceId", getWFActivityInstanceId(), ROLE_SUBSCRIBER);
        case "processOwnerId":
            return actors("WFProcessActor_", "wfProcessInstanceId", getWFProcessInstanceId(), ROLE_PROCESS_OWNER);
        case "subProcessCount":
            return PersistenceManager.storedWhere("WFSubProcessInstance_", "wfActivityInstanceId", getWFActivityInstanceId()).size();
        default:
            return null;
        }
    }

    private static Object attribute(PersistentObject row, String name) {
        return row == null ? null : row.getAttribute(name);
    }

    private PersistentObject process() {
        return PersistenceManager.stored("WFProcessInstance_", getWFProcessInstanceId());
    }

    private PersistentObject version() {
        Object versionId = attribute(process(), "wfProcessDefinitionVerId");
        return versionId == null ? null : PersistenceManager.stored("WFProcessDefinitionVer_", toId(versionId, com.openpages.sdk.common.ObjectId.class));
    }

    private PersistentObject definition() {
        Object definitionId = attribute(version(), "wfProcessDefinitionId");
        return definitionId == null ? null : PersistenceManager.stored("WFProcessDefinition_", toId(definitionId, com.openpages.sdk.common.ObjectId.class));
    }

    private PersistentObject activity() {
        return PersistenceManager.stored("WFActivity_", getWFActivityId());
    }

    private static List<Object> actors(String table, String key, Object id, int role) {
        List<Object> actors = new ArrayList<>();
        for (PersistentObject actor : PersistenceManager.storedWhere(table, key, id)) {
            if (((Number) actor.getAttribute("role")).intValue() == role) {
                actors.add(actor.getAttribute("actorId"));
            }
        }
        return actors;
    }
}
