package com.ibm.openpages.api.resource;

/**
 * Interface to represent the Boolean value for a GRC Object.
 * 
 * */
public interface IBooleanField extends IField {

	/**
	 * Gets the value
	 * 
	 * @return Boolean
	 * */
	Boolean getValue();

	/**
	 * Sets the value
	 * 
	 * @param value
	 *            (Boolean)
	 * */
	void setValue(Boolean value);
}
