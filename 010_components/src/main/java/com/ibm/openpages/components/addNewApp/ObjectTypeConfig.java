/*
 * Per-object-type settings kept as values in AddNewAppConfig's map: a view name, required (default
 * false) and present (default true).
 */
package com.ibm.openpages.components.addNewApp;

import java.io.Serializable;

public class ObjectTypeConfig implements Serializable {

	private static final long serialVersionUID = -5792339683584777427L;
	
	private String viewName;
	private boolean required = false;
	private boolean present = true;
	
	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}
	
}
