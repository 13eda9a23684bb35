package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.Id;

/**
 * This interface represents a reference field of a GRC Object.
 * 
 */
public interface IReferenceField extends IField {
	
	/**
	 * Gets value which is the {@link Id}
	 * @return Value
	 */
	Id getValue();

	/**
	 * Sets value using a {@link Id}
	 * 
	 * @param value
	 */
	void setValue(Id value);
}
