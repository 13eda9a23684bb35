/*
 * Collects what one model call returned: the labelled JSON outputs, an HTTP status, an error
 * message and an optional alert result. Outputs are appended one at a time through add, while the
 * status, error message and alert are each set directly and stay null until then.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class AIModelOutputResultsImpl implements IAIModelOutputResults, Serializable {
	private static final long serialVersionUID = -8282180712452142958L;

	/**
	 * Starts as an empty list rather than null, so add and getOutputResults work on a new instance
	 * straight away.
	 */
	private List<IAIModelOutputResult> outputResults = new ArrayList<>();
	private HttpStatus status;
	private String errorMessage;
	private IAIModelAlertResult alertResult;

	public AIModelOutputResultsImpl() {
	}

	@Override
	public List<IAIModelOutputResult> getOutputResults() { return outputResults; }
	
	/**
	 * Wraps the label and value in an AIModelOutputResultImpl, appends it, and returns the live
	 * list rather than a copy. For example, two calls to add give a list of size two, in call
	 * order.
	 */
	@Override
	public List<IAIModelOutputResult> add(String outputFieldLabel, JsonNode value) {
		outputResults.add(new AIModelOutputResultImpl(outputFieldLabel, value));		
		return outputResults;
	}

	@Override
	public IAIModelAlertResult getAlertResult() { return alertResult; }
	
	@Override
	public void setAlertResult(IAIModelAlertResult alertResult) { this.alertResult = alertResult; }
	
	@Override
	public HttpStatus getStatus() { return status; }

	@Override
	public void setStatus(HttpStatus status) { this.status = status; }

	@Override
	public String getErrorMessage() { return errorMessage; }

	@Override
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
