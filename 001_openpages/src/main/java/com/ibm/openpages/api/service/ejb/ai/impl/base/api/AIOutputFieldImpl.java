/*
 * Describes one model output field: a label, a JSONata expression kept as a string, and an
 * optional target field name. It is a serializable bean with plain accessors.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import java.io.Serializable;

public class AIOutputFieldImpl implements IAIOutputField, Serializable {
    private static final long              serialVersionUID = 7843193706504932132L;

    private String                           label;
    /**
     * Stored as text only; nothing in this class parses or runs it.
     */
    private String                         jsonata;
    private String targetField;

    public AIOutputFieldImpl() {
    }

    /**
     * Leaves targetField null. Use the three-argument constructor or setTargetField to give one.
     */
    public AIOutputFieldImpl(String label, String jsonata) {
        this.label = label;
        this.jsonata = jsonata;
    }

    /**
     * Sets all three fields at once, which is the only constructor that sets the target field.
     */
    public AIOutputFieldImpl(String label, String jsonata, String targetField) {
        this.label = label;
        this.jsonata = jsonata;
        this.targetField = targetField;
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
    public String getJsonata() {
        return jsonata;
    }

    @Override
    public void setJsonata(String jsonata) {
        this.jsonata = jsonata;
    }

	@Override
	public String getTargetField() {
		return targetField;
	}

	@Override
	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}


}
