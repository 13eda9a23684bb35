/*
 * Contract for one labelled JSON value produced by a model, read and written in get/set pairs.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.JsonNode;

public interface IAIModelOutputResult {

	String getLabel();

	void setLabel(String label);

	JsonNode getOutputResult();

	void setOutputResult(JsonNode outputResult);
}
