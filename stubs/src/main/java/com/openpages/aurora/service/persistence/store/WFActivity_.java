// Stand-in for the platform's WFActivity_ store row: one activity (stage) of a workflow definition version, kept as JSON text.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionVerId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.i18n.KeyId;

import java.util.Date;

public class WFActivity_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfActivityId";
    }

    @Override
    protected Class<WFActivityId> getIdClass() {
        return WFActivityId.class;
    }

    public WFActivityId getWFActivityId() {
        return getId("wfActivityId", WFActivityId.class);
    }

    public WFProcessDefinitionVerId getWFProcessDefinitionVerId() {
        return getId("wfProcessDefinitionVerId", WFProcessDefinitionVerId.class);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public KeyId getNameI18NKeyId() {
        return getId("nameI18NKeyId", KeyId.class);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int value) {
        setAttribute("type", value);
    }

    public String getActivityContent() {
        return getString("activityContent");
    }

    public void setActivityContent(String value) {
        setAttribute("activityContent", value);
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
