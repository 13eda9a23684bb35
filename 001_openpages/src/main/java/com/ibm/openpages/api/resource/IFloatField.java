package com.ibm.openpages.api.resource;

/**
 * Interface to represent the Float value for a GRC Object.
 * 
 */
public interface IFloatField extends IField {
	
	/**
	 * Gets the value
	 * 
	 * @return Double
	 * */
	Double getValue();
	
	/**
	 * Sets the value 
	 * 
	 * @param value (Double)
	 * */
	void setValue(Double value);
}
