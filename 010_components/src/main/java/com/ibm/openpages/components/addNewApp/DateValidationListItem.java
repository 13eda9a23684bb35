package com.ibm.openpages.components.addNewApp;

import java.io.Serializable;

/**
 * One date rule of the add-new app, such as "Type:Bundle:Field < TODAY".
 */
public class DateValidationListItem implements Serializable {

	private static final long serialVersionUID = 6069370823371539120L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
