package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error reported by an AI service. It reads both the token service's form, errorCode and
 * errorMessage, and the entries of an errors list, code and message. Unknown fields such as
 * context are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AIApiResponseError {

	@JsonProperty("errorCode")
	@JsonAlias("code")
	private String errorCode;
	@JsonProperty("errorMessage")
	@JsonAlias("message")
	private String errorMessage;

	public AIApiResponseError() {
	}

	public AIApiResponseError(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
