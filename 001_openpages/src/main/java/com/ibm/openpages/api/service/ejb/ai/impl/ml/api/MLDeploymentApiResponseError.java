/*
 * Jackson-mapped error body from deployment API calls, holding a trace string and a list of
 * errors. Unknown JSON properties are ignored instead of failing the parse.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseError;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MLDeploymentApiResponseError {
	private String trace;
	/**
	 * Null when the body carries no errors key.
	 */
	private List<AIApiResponseError> errors;
	
	public String getTrace() {
		return trace;
	}
	public void setTrace(String trace) {
		this.trace = trace;
	}
	public List<AIApiResponseError> getErrors() {
		return errors;
	}
	public void setErrors(List<AIApiResponseError> errors) {
		this.errors = errors;
	}
}
