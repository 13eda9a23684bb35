/*
 * Jackson-mapped bean that holds the NLU model id, the advanced flag and the advanced option
 * string on top of the base AI configuration. The accessors only read and write these fields; the
 * annotations decide how they appear in JSON.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.nlu.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIJsonConfigImpl;

import java.io.Serializable;

/**
 * Fields that are null are left out when writing JSON. JSON properties with no matching field are
 * skipped on reading instead of causing an error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)

public class NLUJsonConfigImpl extends AIJsonConfigImpl implements INLUJsonConfig, Serializable
{
	/**
	 * Fixed serial id, so that Java-serialized instances stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6460063353905778656L;
	private String modelId;
	private boolean isAdvanced;
	private String advancedOptions;
	
	public NLUJsonConfigImpl() 
	{
		super();
	}
	
	public String getModelId() 
	{
		return modelId;
	}

	public void setModelId(String modelId) 
	{
		this.modelId = modelId;
	}

	/**
	 * Pins the JSON name to "isAdvanced" on both the getter and the setter. The primitive boolean
	 * is never null, so NON_NULL never omits it.
	 */
	@JsonProperty("isAdvanced")
	public boolean isAdvanced()
	{
		return isAdvanced;
	}

	@JsonProperty("isAdvanced")
	public void setIsAdvanced(boolean isAdvanced)
	{
		this.isAdvanced = isAdvanced;
	}

	public String getAdvancedOptions()
	{
		return advancedOptions;
	}

	public void setAdvancedOptions(String advancedOptions)
	{
		this.advancedOptions = advancedOptions;
	}
}
