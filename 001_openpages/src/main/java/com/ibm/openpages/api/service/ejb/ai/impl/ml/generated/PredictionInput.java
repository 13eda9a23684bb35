package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.serialization.PredictionInputValuesDeserializer;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.serialization.PredictionInputValuesSerializer;

import java.util.List;

/**
 * One entry of input_data: the field names and the values in the same order, either flat or as
 * one wrapped row.
 */
public class PredictionInput {

	private List<String> fields;
	@JsonSerialize(using = PredictionInputValuesSerializer.class)
	@JsonDeserialize(using = PredictionInputValuesDeserializer.class)
	private List<Object> values;

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

}
