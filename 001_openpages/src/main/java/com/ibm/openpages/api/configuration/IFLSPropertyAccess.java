package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.IFieldDefinition;

/**
 * <p>
 * Provides information about field level security property access rights.
 * </p>
 *
 */

public interface IFLSPropertyAccess {

	/**
	 * @return whether read access is selected
	 */
	public Boolean getReadSelected();

	/**
	 * @param readSelected whether read access is selected
	 */
	public void setReadSelected(Boolean readSelected);

	/**
	 * @return whether update access is selected
	 */
	public Boolean getUpdateSelected();

	/**
	 * @param updateSelected whether update access is selected
	 */
	public void setUpdateSelected(Boolean updateSelected);



	/**
	 * @return the field definition
	 */
	public IFieldDefinition getFieldDefinition();

	/**
	 * @param fieldDefinition the field definition of field with associated property access rights
	 */
	public void setFieldDefinition(IFieldDefinition fieldDefinition);
}
