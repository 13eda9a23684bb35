/*
 * Adds the ML settings to the base AI JSON configuration: credentials (user name, password and a
 * Zen API key flag) and the deployment to call, named by deployment id, space id and deployment
 * type.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.configuration;

import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIJsonConfig;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;

public interface IMLJsonConfig extends IAIJsonConfig {
	
	public String getUserName();

	public void setUserName(String userName);

	public String getPassword();

	public void setPassword(String password); 

	public boolean getUseZenApiKey();

	public void setUseZenApiKey(boolean useZenApiKey);

	public String getDeploymentId();

	public void setDeploymentId(String deploymentId);

	public String getSpaceId();

	public void setSpaceId(String spaceId);

	/**
	 * A typed value; see MLDeploymentType for how strings map to it.
	 */
	public MLDeploymentType getDeploymentType();

	public void setDeploymentType(MLDeploymentType deploymentType);
}
