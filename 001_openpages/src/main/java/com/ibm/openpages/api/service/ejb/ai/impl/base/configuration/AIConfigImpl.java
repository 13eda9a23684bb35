/*
 * Carries one AI config as a mutable bean: its id, name, ready flag, JSON config, asset type,
 * service type, configuration type, and who created and last changed it and when. Each setter
 * stores its argument as given and each getter returns it, so the Date objects are shared with
 * callers. AIConfigCache indexes these objects by id, name and asset type. Those three values
 * should therefore be set before a config is added to the cache.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.MLConfigId;

import java.io.Serializable;
import java.util.Date;
import java.util.StringJoiner;

/**
 * Representing an AI config entity.
 */
public class AIConfigImpl implements Serializable, IAIConfig {
    private MLConfigId id;
    private String name;
    private boolean isReady;
    private IAIJsonConfig configJson;
    /**
     * May be null, in which case AIConfigCache files the config under its generic bucket.
     */
    private AssetTypeId assetTypeId;
    private AIServiceType serviceType;
    private AIConfigurationType configurationType;
    private ActorId createdBy;
    private Date createdOn;
    private ActorId modifiedBy;
    private Date modifiedOn;

    @Override
    public MLConfigId getId() {
        return id;
    }

    @Override
    public void setId(MLConfigId id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IAIJsonConfig getAIJsonConfig() {
        return configJson;
    }

    @Override
    public void setAIJsonConfig(IAIJsonConfig configJson) {
        this.configJson = configJson;
    }

    @Override
    public AIServiceType getServiceType() {
        return serviceType;
    }

    @Override
    public void setServiceType(AIServiceType serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public AIConfigurationType getConfigurationType() {
        return configurationType;
    }

    @Override
    public void setConfigurationType(AIConfigurationType configurationType) {
        this.configurationType = configurationType;
    }

    @Override
    public AssetTypeId getAssetTypeId() {
        return assetTypeId;
    }

    @Override
    public void setAssetTypeId(AssetTypeId assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    @Override
    public boolean getIsReady() {
        return isReady;
    }

    @Override
    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }

    @Override
    public ActorId getCreatedBy() {
        return createdBy;
    }

    @Override
    public void setCreatedBy(ActorId createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public Date getCreatedOn() {
        return createdOn;
    }

    @Override
    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;

    }

    @Override
    public ActorId getModifiedBy() {
        return modifiedBy;
    }

    @Override
    public void setModifiedBy(ActorId modifiedBy) {
        this.modifiedBy = modifiedBy;

    }

    @Override
    public Date getModifiedOn() {
        return modifiedOn;
    }

    @Override
    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;

    }

    /**
     * Lists the fields in a fixed order within "AIConfigImpl[...]". configurationType is not among
     * them, and configJson is shown through its own toString.
     */
    @Override
    public String toString() {
        return new StringJoiner(", ", AIConfigImpl.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("name='" + name + "'")
                .add("isReady=" + isReady)
                .add("configJson=" + configJson)
                .add("assetTypeId=" + assetTypeId)
                .add("serviceType=" + serviceType)
                .add("createdBy=" + createdBy)
                .add("createdOn=" + createdOn)
                .add("modifiedBy=" + modifiedBy)
                .add("modifiedOn=" + modifiedOn)
                .toString();
    }
}
