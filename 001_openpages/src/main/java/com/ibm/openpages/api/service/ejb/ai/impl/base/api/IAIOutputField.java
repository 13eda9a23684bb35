package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

/**
 * Representing an output field in a prediction result
 */
public interface IAIOutputField {

    String getLabel();
    void setLabel(String label);

    /**
     * JSONata expression of the output field
     */
    String getJsonata();
    /**
     * Takes a JSONata expression, the same form getJsonata returns.
     */
    void setJsonata(String jsonata);

    /**
     * The target field of the output field
     */
    String getTargetField();
    /**
     * Stores the value getTargetField returns.
     */
    void setTargetField(String target);
}
