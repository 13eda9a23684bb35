package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.IEnumValue;

/**
 * This interface represents the enum field type
 * 
 */
public interface IEnumField extends IField {

	/**
	 * Gets the enum value
	 * 
	 * @return IEnumValue
	 */
	IEnumValue getEnumValue();

	/**
	 * Sets the data using an enum value instance
	 * 
	 * @param enumValue
	 */
	void setEnumValue(IEnumValue enumValue);
}
