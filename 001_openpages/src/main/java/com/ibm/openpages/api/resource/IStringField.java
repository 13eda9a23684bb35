package com.ibm.openpages.api.resource;

/**
 * Interface to represent the String value for a GRC Object.
 * 
 */
public interface IStringField extends IField {
	
	/**
	 * Gets the value
	 * 
	 * @return String 
	 * */
	String getValue();
	
	/**
	 * Sets the value
	 * 
	 * @param value (String)
	 * */
	void setValue(String value);
}
