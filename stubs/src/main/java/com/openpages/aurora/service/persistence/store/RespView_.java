// Stand-in for the platform's RespView_ store row: a responsive view or dashboard with its draft and published version ids; carries the version row read with it.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.RespViewId;
import com.openpages.aurora.common.objectid.RespViewTypeId;
import com.openpages.aurora.common.objectid.RespViewVersionId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.security.ActorId;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RespView_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "respViewId";
    }

    @Override
    protected Class<RespViewId> getIdClass() {
        return RespViewId.class;
    }

    public RespViewId getRespViewId() {
        return getId("respViewId", RespViewId.class);
    }

    public ContentTypeId getAssetTypeId() {
        return getId("assetTypeId", ContentTypeId.class);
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

    public boolean isDeleted() {
        return getBoolean("isDeleted");
    }

    public boolean isDisabled() {
        return getBoolean("isDisabled");
    }

    public void setDisabled(boolean value) {
        setAttribute("isDisabled", value);
    }

    public boolean isNotDefault() {
        return getBoolean("isNotDefault");
    }

    public void setNotDefault(boolean value) {
        setAttribute("isNotDefault", value);
    }

    public boolean isSuppliedByVendor() {
        return getBoolean("isSuppliedByVendor");
    }

    public void setSuppliedByVendor(boolean value) {
        setAttribute("isSuppliedByVendor", value);
    }

    public RespViewTypeId getRespViewTypeId() {
        return getId("respViewTypeId", RespViewTypeId.class);
    }

    public ObjectProfileId getObjectProfileId() {
        return getId("objectProfileId", ObjectProfileId.class);
    }

    public String getViewRuleContent() {
        return getString("viewRuleContent");
    }

    public void setViewRuleContent(String value) {
        setAttribute("viewRuleContent", value);
    }

    public int getViewRuleOrder() {
        return getInt("viewRuleOrder");
    }

    public void setViewRuleOrder(int value) {
        setAttribute("viewRuleOrder", value);
    }

    public RespViewVersionId getDraftVersionId() {
        return getId("draftVersionId", RespViewVersionId.class);
    }

    public void setDraftVersionId(RespViewVersionId value) {
        setAttribute("draftVersionId", value);
    }

    public RespViewVersionId getPublishedVersionId() {
        return getId("publishedVersionId", RespViewVersionId.class);
    }

    public void setPublishedVersionId(RespViewVersionId value) {
        setAttribute("publishedVersionId", value);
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

    public RespViewVersion_ getVersion() {
        return (RespViewVersion_) getAttribute("version");
    }

    /** The version row saved with this view; null saves none. */
    public void setVersion(RespViewVersion_ version) {
        setAttribute("version", version);
    }

    /** A view made with its first version (the ver* attributes) stores that version row with it. */
    @Override
    protected void onCreate() {
        Object versionId = attributes().remove("verRespViewVersionId");
        Object modifiedBy = attributes().remove("verModifiedBy");
        Object viewContent = attributes().remove("verViewContent");
        if (versionId != null) {
            Map<String, Object> version = new HashMap<>();
            version.put("respViewVersionId", versionId);
            version.put("respViewId", getRespViewId());
            version.put("modifiedBy", modifiedBy);
            version.put("viewContent", viewContent);
            PersistenceManager.save("RespViewVersion_", version);
        }
    }

    /** A view saved with a version row stores that row too; the row is not kept on the view. */
    @Override
    protected void onUpdate() {
        RespViewVersion_ version = (RespViewVersion_) attributes().remove("version");
        if (version != null) {
            version.setRespViewId(getRespViewId());
            PersistenceManager.save(version);
        }
    }

    /** Derived: a draft differing from the published version, the object type's name and label, the profile's name. */
    @Override
    public Object getAttribute(String name) {
        switch (name) {
        case "hasDraft":
            return getDraftVersionId() != null && !getDraftVersionId().equals(getPublishedVersionId());
        case "assetTypeName":
        case "assetTypeLabel":
            return getAssetTypeId() == null ? null : PersistenceManager.contentTypeName(getAssetTypeId());
        default:
            return super.getAttribute(name);
        }
    }
}
