/*
 * Holds one configured output field: its label, a JSONata expression string, a display type and a
 * target field name, all stored as given with no checks.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import java.io.Serializable;

/**
 * One output field of a stored configuration, read from and written to its JSON.
 */
public class AIOutputFieldImpl implements IAIOutputField, Serializable {

	private static final long serialVersionUID = -1286544873120938419L;

	private String label;
	/**
	 * Only stored here; nothing in this class parses or evaluates the expression.
	 */
	private String jsonata;
	private String displayType;
	private String targetField;

	/**
	 * Leaves every field null until a setter or mapper fills it.
	 */
	public AIOutputFieldImpl() {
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
	public String getDisplayType() {
		return displayType;
	}

	@Override
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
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
