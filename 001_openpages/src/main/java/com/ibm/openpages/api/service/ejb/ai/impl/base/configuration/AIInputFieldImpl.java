/*
 * Holds the label, type name and required flag of one configured input field; the public
 * no-argument constructor and plain getters and setters let a bean mapper fill and read it.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import java.io.Serializable;

/**
 * One input field of a stored configuration, read from and written to its JSON.
 */
public class AIInputFieldImpl implements IAIInputField, Serializable {

	private static final long serialVersionUID = 5180726317749526020L;

	private String label;
	/**
	 * Kept as free text; nothing here checks it against a set of known types.
	 */
	private String type;
	private boolean required;

	public AIInputFieldImpl() {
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
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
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
