/*
 * Constants shared by the ML code: its service type, plus the date pattern and default value for
 * API version strings.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;

public interface MLConstants {

	// Service types
	public final static AIServiceType ML_CLOUD_SERVICE_TYPE = AIServiceType.ML_CLOUD;

	// API versions
	public final static String API_VERSION_FORMAT = "yyyy-MM-dd";
	/**
	 * Written in the API_VERSION_FORMAT pattern.
	 */
	public final static String DEFAULT_API_VERSION = "2021-05-01";

}
