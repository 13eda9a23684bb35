package com.ibm.openpages.api.resource;

/**
 * Interface to represent the Integer value for a GRC Object.
 * 
 * */
public interface IIntegerField extends IField {

	/**
	 * Gets the value
	 * 
	 * @return Integer
	 * */
	Integer getValue();

	/**
	 * Sets the value
	 * 
	 * @param value
	 *            (Integer)
	 * */
	void setValue(Integer value);

}
