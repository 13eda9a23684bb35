// Stand-in for the platform's WFProcessDefinition_ store row: a workflow definition of an object type; its latest version is read from the version rows.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.Date;

public class WFProcessDefinition_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfProcessDefinitionId";
    }

    @Override
    protected Class<WFProcessDefinitionId> getIdClass() {
        return WFProcessDefinitionId.class;
    }

    public WFProcessDefinitionId getWFProcessDefinitionId() {
        return getId("wfProcessDefinitionId", WFProcessDefinitionId.class);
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

    public ContentTypeId getContentTypeId() {
        return getId("contentTypeId", ContentTypeId.class);
    }

    public void setContentTypeId(ContentTypeId value) {
        setAttribute("contentTypeId", value);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int value) {
        setAttribute("type", value);
    }

    public boolean isAutomated() {
        return getBoolean("isAutomated");
    }

    public boolean isDeleted() {
        return getBoolean("isDeleted");
    }

    public boolean isDisabled() {
        return getBoolean("isDisabled");
    }

    public void setDisabled(boolean value) {
        setAttribute("isDisabled", value);
    }

    public SchdOPJobDetailId getScheduledJobId() {
        return getId("scheduledJobId", SchdOPJobDetailId.class);
    }

    public void setScheduledJobId(SchdOPJobDetailId value) {
        setAttribute("scheduledJobId", value);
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

    /** The highest version of this definition. */
    private PersistentObject latest() {
        PersistentObject latest = null;
        for (PersistentObject version : PersistenceManager.storedWhere("WFProcessDefinitionVer_", "wfProcessDefinitionId", getWFProcessDefinitionId())) {
            if (latest == null || ((Number) version.getAttribute("version")).intValue() > ((Number) latest.getAttribute("version")).intValue()) {
                latest = version;
            }
        }
        return latest;
    }

    public int getLatestVersion() {
        PersistentObject latest = latest();
        return latest == null ? 0 : ((Number) latest.getAttribute("version")).intValue();
    }

    public int getLatestVersionState() {
        PersistentObject latest = latest();
        return latest == null ? 0 : ((Number) latest.getAttribute("state")).intValue();
    }

    @Override
    public Object getAttribute(String name) {
        switch (name) {
        case "latestVersion":
            return getLatestVersion();
        case "latestVersionState":
            return getLatestVersionState();
        default:
            return super.getAttribute(name);
        }
    }
}
