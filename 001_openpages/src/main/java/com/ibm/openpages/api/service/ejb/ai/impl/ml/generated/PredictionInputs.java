/*
 * Wraps a list of PredictionInput under the JSON key input_data. The list is null until it is set.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PredictionInputs {

    @JsonProperty("input_data")
    private List<PredictionInput> inputData;

    public List<PredictionInput> getInputData() {
        return inputData;
    }

    public void setInputData(List<PredictionInput> inputData) {
        this.inputData = inputData;
    }

}
