// Stand-in for the platform's WFProcessInstance_ store row: a running workflow on a resource: state, due date, criticality and variables.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionVerId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.repository.ResourceId;

import java.util.Date;

public class WFProcessInstance_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfProcessInstanceId";
    }

    @Override
    protected Class<WFProcessInstanceId> getIdClass() {
        return WFProcessInstanceId.class;
    }

    public WFProcessInstanceId getWFProcessInstanceId() {
        return getId("wfProcessInstanceId", WFProcessInstanceId.class);
    }

    public WFProcessDefinitionVerId getWFProcessDefinitionVerId() {
        return getId("wfProcessDefinitionVerId", WFProcessDefinitionVerId.class);
    }

    public void setWFProcessDefinitionVerd(WFProcessDefinitionVerId value) {
        setAttribute("wfProcessDefinitionVerId", value);
    }

    public ResourceId getResourceId() {
        return getId("resourceId", ResourceId.class);
    }

    public int getState() {
        return getInt("state");
    }

    public void setState(int value) {
        setAttribute("state", value);
    }

    public int getType() {
        return getInt("type");
    }

    public String getAttributes() {
        return getString("attributes");
    }

    public void setAttributes(String value) {
        setAttribute("attributes", value);
    }

    public int getCriticality() {
        return getInt("criticality");
    }

    public void setCriticality(int value) {
        setAttribute("criticality", value);
    }

    public WFProcessInstanceId getOriginatingProcessId() {
        return getId("originatingProcessId", WFProcessInstanceId.class);
    }

    public Date getDueDate() {
        return getDate("dueDate");
    }

    public void setDueDate(Date value) {
        setAttribute("dueDate", value);
    }

    public String getStatusMessage() {
        return getString("statusMessage");
    }

    public void setStatusMessage(String value) {
        setAttribute("statusMessage", value);
    }

    public KeyId getStatusMessagesKey() {
        return getId("statusMessagesKey", KeyId.class);
    }

    public void setStatusMessagesKey(KeyId value) {
        setAttribute("statusMessagesKey", value);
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

    public void setModifiedBy(ActorId value) {
        setAttribute("modifiedBy", value);
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    public void setModifiedDate(Date value) {
        setAttribute("modifiedDate", value);
    }
}
