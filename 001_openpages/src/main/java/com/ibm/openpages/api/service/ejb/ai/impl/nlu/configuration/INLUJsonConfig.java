/*
 * Declares the settings an NLU configuration adds to the base AI JSON configuration: a model id,
 * an advanced flag and advanced option text.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.nlu.configuration;

import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIJsonConfig;

public interface INLUJsonConfig extends IAIJsonConfig
{
	public String getModelId();
	public void setModelId(String modelId);
	public boolean isAdvanced();
	public void setIsAdvanced(boolean isAdvanced);
	public String getAdvancedOptions();
	public void setAdvancedOptions(String advancedOptions);
}
