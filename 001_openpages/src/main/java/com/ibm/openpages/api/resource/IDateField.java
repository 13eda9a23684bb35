package com.ibm.openpages.api.resource;

import java.util.Date;

/**
 * Interface to represent the Date value for a GRC Object.
 * 
 */
public interface IDateField extends IField {

	/**
	 * Gets ths value
	 * 
	 * @return Date
	 * */
	Date getValue();

	/**
	 * Sets the value
	 * 
	 * @param value
	 *            (Date)
	 * */
	void setValue(Date value);
}
