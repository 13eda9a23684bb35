package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.Id;

/**
 * This is an interface to represent the field that corresponds to the unique id of the GRCObject.
 */
public interface IIdField extends IField {
	
	/**
	 * Returns the {@link Id}
	 * @return {@link Id}
	 */
	Id getValue();
}
