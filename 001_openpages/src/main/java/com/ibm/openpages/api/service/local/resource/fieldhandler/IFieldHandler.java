package com.ibm.openpages.api.service.local.resource.fieldhandler;

/**
 * Adds one field, or nothing when filtered out, to grcObject.
 */
public interface IFieldHandler {

	/**
	 * Update the {@code IUpdatable} {@code grcObject} with all field that match
	 * supported data type.
	 * 
	 * @param grcObject
	 *            IUpdatable instance
	 * @return IUpdatable instance with field information added
	 * @throws Exception if the field cannot be updated.
	 */
	IUpdatable update(IUpdatable grcObject) throws Exception;
}
