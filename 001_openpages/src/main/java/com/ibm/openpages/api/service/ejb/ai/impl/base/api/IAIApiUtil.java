package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

/**
 * Contract for calling a prediction service. AIApiUtil is its abstract base.
 */
public interface IAIApiUtil {
	/**
	 * Executes input to the predictor (or such service)
	 * 
	 * @param options Options to execute the prediction with
	 * @return String JSON Results
	 * @throws Exception 
	 */
	abstract String getPredictions(IAIOptions options) throws Exception;
}
