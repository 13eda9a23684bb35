/*
 * NLU plugin that turns generic AI options into an NLUApiUtil client and supplies the NLU options
 * and configuration types. testConnection gets its client through getAIApiUtil, so both use the
 * same casting and URL/key selection.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.nlu.plugin;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.api.INLUOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.api.NLUApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.api.NLUOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.configuration.NLUJsonConfigImpl;

import java.lang.reflect.Type;

public class NLUPlugin extends AIPlugin 
{
	@Override
	public void testConnection(IAIOptions config) throws Exception 
	{
		// A new client is built for every test, and the cast assumes getAIApiUtil returned an
		// NLUApiUtil.
		NLUApiUtil apiUtil = (NLUApiUtil)getAIApiUtil(config);
		apiUtil.testConnection(config);
	}
	
	@Override
	public IAIApiUtil getAIApiUtil(IAIOptions config) 
	{
		// Callers must pass an INLUOptions, or the cast throws ClassCastException.
		INLUOptions nluConfig = (INLUOptions)config;
		return new NLUApiUtil(nluConfig.getAuthenticationUrl(), nluConfig.getUrlForRequest(), nluConfig.getApiKey());
	}
	
	@Override
	public IAIOptions createAIOptions() 
	{
		return new NLUOptions();
	}

	@Override
	public Type getConfigurationClass() 
	{
		return NLUJsonConfigImpl.class;
	}

}
