package com.ibm.openpages.components.rest;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A lifecycle transition: the enumeration value name to store and its localized label.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Transition {

	private String name;
	private String label;

	public Transition(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
}
