// Stand-in for the platform's MLConfig_ store row: a machine-learning configuration of an object type, its settings kept as JSON text.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.MLConfigId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class MLConfig_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "mlConfigId";
    }

    @Override
    protected Class<MLConfigId> getIdClass() {
        return MLConfigId.class;
    }

    public MLConfigId getMlConfigId() {
        return getId("mlConfigId", MLConfigId.class);
    }

    public void setMlConfigId(MLConfigId value) {
        setAttribute("mlConfigId", value);
    }

    public AssetTypeId getAssetTypeId() {
        return getId("assetTypeId", AssetTypeId.class);
    }

    public void setAssetTypeId(AssetTypeId value) {
        setAttribute("assetTypeId", value);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public boolean getIsReady() {
        return getBoolean("isReady");
    }

    public void setIsReady(boolean value) {
        setAttribute("isReady", value);
    }

    public String getConfigJson() {
        return getString("configJson");
    }

    public void setConfigJson(String value) {
        setAttribute("configJson", value);
    }

    public String getServiceType() {
        return getString("serviceType");
    }

    public void setServiceType(String value) {
        setAttribute("serviceType", value);
    }

    public String getConfigurationType() {
        return getString("configurationType");
    }

    public void setConfigurationType(String value) {
        setAttribute("configurationType", value);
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

    /** The object type's name is read from the metadata. */
    @Override
    public Object getAttribute(String name) {
        if ("assetTypeName".equals(name)) {
            return getAssetTypeId() == null ? null : PersistenceManager.contentTypeName(getAssetTypeId());
        }
        return super.getAttribute(name);
    }
}
