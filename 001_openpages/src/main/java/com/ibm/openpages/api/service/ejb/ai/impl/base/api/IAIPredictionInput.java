package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

/**
 * Representing an input field in a prediction request
 */
public interface IAIPredictionInput {

    String getLabel();
    void setLabel(String label);

    /**
     * The value is untyped, so its runtime type must be checked before use.
     */
    Object getValue();
    void setValue(Object value);

    boolean isRequired();
    void setRequired(boolean required);
}
