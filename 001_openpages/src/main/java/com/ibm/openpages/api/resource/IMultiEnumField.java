package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.IEnumValue;

import java.util.List;

/**
 * This interface class represents the multienum field type
 * 
 */
public interface IMultiEnumField extends IField {
	
	/**
	 * Gets the enum values
	 * 
	 * @return List of IEnumValue
	 */
	List<IEnumValue> getEnumValues();
	
	/**
	 * Sets the data using an enum values list
	 * 
	 * @param enumValues
	 */
	void setEnumValues(List<IEnumValue> enumValues);
}
