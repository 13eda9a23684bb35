// Stand-in for the platform's TBRuleDefinition_ store row: a rule or calculation definition of an object type; its latest version is read from the version rows.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.Date;

public class TBRuleDefinition_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "ruleDefinitionId";
    }

    @Override
    protected Class<TBRuleDefinitionId> getIdClass() {
        return TBRuleDefinitionId.class;
    }

    public TBRuleDefinitionId getRuleDefinitionId() {
        return getId("ruleDefinitionId", TBRuleDefinitionId.class);
    }

    public String getName() {
        return getString("name");
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String value) {
        setAttribute("description", value);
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

    /** An unset category reads as 0, as the table's number column does. */
    public int getCategory() {
        return getInt("category");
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
        for (PersistentObject version : PersistenceManager.storedWhere("TBRuleDefinitionVer_", "ruleDefinitionId", getRuleDefinitionId())) {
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
        case "createdByName":
            return PersistenceManager.actorName(getCreatedBy());
        default:
            return super.getAttribute(name);
        }
    }
}
