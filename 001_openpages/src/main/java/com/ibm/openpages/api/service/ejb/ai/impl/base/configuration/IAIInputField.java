/*
 * Describes one input field of an AI configuration by label, type and whether it is required.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

public interface IAIInputField {
	public String getLabel();
	public void setLabel(String label);
	public String getType();
	public void setType(String type);
	public boolean isRequired();
	public void setRequired(boolean required);
	
}
