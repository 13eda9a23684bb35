/*
 * Pairs an output label with the JSON value a model produced for it, as a serializable bean with
 * plain accessors.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class AIModelOutputResultImpl implements IAIModelOutputResult, Serializable {
	private static final long serialVersionUID = -6223747583151454146L;

	private String	label;
	private JsonNode  outputResult;
	
	public AIModelOutputResultImpl() {
	}
	
	/**
	 * AIModelOutputResultsImpl.add uses this constructor to record one labelled value. The node is
	 * stored as given.
	 */
	public AIModelOutputResultImpl(String label, JsonNode outputResult) {
		this.label = label;
		this.outputResult = outputResult;
	}

	@Override
	public String getLabel() { return label; }

	@Override
	public void setLabel(String label) { this.label = label; }

	@Override
	public JsonNode getOutputResult() { return outputResult; }

	@Override
	public void setOutputResult(JsonNode fieldValue) { this.outputResult = fieldValue; }
	
	
}
