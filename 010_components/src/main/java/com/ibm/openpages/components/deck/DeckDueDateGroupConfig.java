package com.ibm.openpages.components.deck;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One due date group: objects due within number units (day, month or year) from today.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckDueDateGroupConfig implements Serializable {

	private static final long serialVersionUID = 4417093521651862305L;

	int number;

	String unit;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
