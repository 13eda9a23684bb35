package com.ibm.openpages.components.deck;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A field asked for when an object takes a lifecycle transition in the deck.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckFieldObject implements Serializable {

	private static final long serialVersionUID = -3179458052874934416L;

	String systemName;

	String displayType;

	/**
	 * Value the field must take; an enumerated value is given by its name.
	 */
	String requiredValue;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getRequiredValue() {
		return requiredValue;
	}

	public void setRequiredValue(String requiredValue) {
		this.requiredValue = requiredValue;
	}
}
