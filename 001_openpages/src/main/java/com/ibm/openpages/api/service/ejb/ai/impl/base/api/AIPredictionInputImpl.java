/*
 * Holds a label, an untyped value and a required flag for one prediction input, behind the
 * IAIPredictionInput accessors; each setter stores its argument as given, with no checks.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import java.io.Serializable;

/**
 * One labelled input value of a prediction request.
 */
public class AIPredictionInputImpl implements IAIPredictionInput, Serializable {

    private static final long serialVersionUID = -3619203718255083917L;

    private String label;
    /**
     * Declared as Object, so any value type fits; the value must itself be Serializable at run
     * time for the whole instance to serialize.
     */
    private Object value;
    private boolean required;

    public AIPredictionInputImpl() {
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }
}
