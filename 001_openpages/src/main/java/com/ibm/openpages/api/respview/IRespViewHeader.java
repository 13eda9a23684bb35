package com.ibm.openpages.api.respview;

import java.util.List;

/**
 * Represents a header section of the view.
 */
public interface IRespViewHeader {

	/**
	 * @return The Header fields defined for this type.
	 */
	public List<IRespViewField> getFields();

	/**
	 * @param fields The fields to set
	 */
	public void setFields(List<IRespViewField> fields);

	/**
	 * @return The action fields defined for this type.
	 */
	public List<IRespViewField> getActionFields();

	/**
	 * @param actionFields
	 *            The action fields to set
	 */
	public void setActionFields(List<IRespViewField> actionFields);

}
