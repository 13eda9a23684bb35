/*
 * Contract for the full result of one model call: the labelled outputs, an alert, an HTTP status
 * and an error message.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.http.HttpStatus;

public interface IAIModelOutputResults {

	List<IAIModelOutputResult> getOutputResults();

	/**
	 * Appends a labelled value and returns the output list as it stands after the append.
	 */
	List<IAIModelOutputResult> add(String outputFieldLabel, JsonNode value);

	IAIModelAlertResult getAlertResult();

	void setAlertResult(IAIModelAlertResult alertResult);

	HttpStatus getStatus();

	void setStatus(HttpStatus status);

	String getErrorMessage();

	void setErrorMessage(String errorMessage);
}
