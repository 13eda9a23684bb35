/*
 * Contract for one stored AI configuration record: its id, name, owning asset type, readiness,
 * service and configuration types, audit fields and the parsed JSON body. AIConfigManager builds
 * instances from store rows and caches them.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.MLConfigId;

import java.util.Date;

/**
 * Interface for defining an AI configuration <br>
 * 
 * @see IAIConfigList
 * 
 */
public interface IAIConfig {
	/* Serial version UID */
	static final long serialVersionUID = 2911221964462408865L;

	public MLConfigId getId();

	public void setId(MLConfigId mlConfigId);

	public String getName();

	public void setName(String name);

	/**
	 * Can be null when the stored JSON could not be parsed or no plugin matched the service type.
	 */
	public IAIJsonConfig getAIJsonConfig();

	/**
	 * Selects the plugin whose configuration class the JSON body is read into.
	 */
	public AIServiceType getServiceType();

	public void setServiceType(AIServiceType serviceType);

	public void setAIJsonConfig(IAIJsonConfig aiJsonConfig);

	public AIConfigurationType getConfigurationType();

	public void setConfigurationType(AIConfigurationType configurationType);

	public AssetTypeId getAssetTypeId();

	public void setAssetTypeId(AssetTypeId assetTypeId);

	public boolean getIsReady();

	public void setIsReady(boolean isReady);

	public ActorId getCreatedBy();

	public void setCreatedBy(ActorId s);

	public Date getCreatedOn();

	public void setCreatedOn(Date date);

	public ActorId getModifiedBy();

	public void setModifiedBy(ActorId s);

	public Date getModifiedOn();

	public void setModifiedOn(Date date);

	public String toString();

}
