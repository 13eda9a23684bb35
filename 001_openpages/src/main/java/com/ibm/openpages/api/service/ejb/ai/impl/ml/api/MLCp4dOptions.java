/*
 * Options for the CP4D variant of the ML service: the cloud options plus a flag choosing Zen API
 * key auth.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;

import java.io.Serializable;

public class MLCp4dOptions extends MLCloudOptions implements Serializable, IMLOptions {
	
	private static final long serialVersionUID = -2026093251244111247L;

	/**
	 * False unless set.
	 */
	private boolean useZenApiKey;
	
	public MLCp4dOptions() {
		super();
		// Fixes the service type to ML_CP4D, replacing whatever the parent constructor set.
		this.setServiceType(AIServiceType.ML_CP4D);
	}

	public boolean getUseZenApiKey() {
		return useZenApiKey;
	}

	public void setUseZenApiKey(boolean useZenApiKey) {
		this.useZenApiKey = useZenApiKey;
	}	
}
