/*
 * Adds ML settings to the shared AI JSON config: user name, password, a flag for using the Zen API
 * key, deployment and space ids, and the deployment type. Jackson builds it through the
 * no-argument constructor and the get/set pairs.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIJsonConfigImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;

import java.io.Serializable;

/**
 * Null fields are left out of the JSON, and unknown keys are ignored on read, so stored configs
 * with extra fields still load.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)

public class MLJsonConfigImpl extends AIJsonConfigImpl implements IMLJsonConfig, Serializable
{
	private static final long serialVersionUID = 2912367359474613861L;
	private String userName;
	/**
	 * Stored as a plain String and, when set, written into the JSON with the other non-null
	 * fields.
	 */
	private String password;
	/**
	 * A primitive, so it is never null and is always written, as false when unset; the NON_NULL
	 * rule only drops the object fields.
	 */
	private boolean useZenApiKey;
	private String deploymentId;
	private String spaceId;
	private MLDeploymentType deploymentType;

	public MLJsonConfigImpl()
	{
		super();
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Named with get rather than is, which Jackson still maps to the useZenApiKey property.
	 */
	public boolean getUseZenApiKey()
	{
		return useZenApiKey;
	}

	public void setUseZenApiKey(boolean useZenApiKey)
	{
		this.useZenApiKey = useZenApiKey;
	}

	public String getDeploymentId()
	{
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId)
	{
		this.deploymentId = deploymentId;
	}

	public String getSpaceId()
	{
		return spaceId;
	}

	public void setSpaceId(String spaceId)
	{
		this.spaceId = spaceId;
	}

	public MLDeploymentType getDeploymentType()
	{
		return deploymentType;
	}

	public void setDeploymentType(MLDeploymentType deploymentType)
	{
		this.deploymentType = deploymentType;
	}
}
