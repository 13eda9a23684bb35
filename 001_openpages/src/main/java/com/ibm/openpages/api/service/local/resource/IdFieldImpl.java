/*
 * Read-only field that stores an ID-typed value as an Integer and gives it back as an Id, or as
 * null when no value is stored.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IIdField;
import com.openpages.sdk.repository.Property;

public class IdFieldImpl extends FieldImpl implements IIdField {

	private Integer value;

	public IdFieldImpl(IFieldDefinition fieldDefinition, Integer value) {
		super(fieldDefinition);
		Check.checkArgument(getDataType()==DataType.ID_TYPE, "invalid datatype.");
		this.value = value;
	}
	
	public IdFieldImpl(IFieldDefinition fieldDefinition, Integer value, Property property) {
		super(fieldDefinition, property);
		this.value = value;
	}

	public boolean isNull() {
		return value == null;
	}

	public Id getValue() {
		if (!isNull()) {
			// The number is turned into its decimal text, so a stored 42 becomes Id("42").
			return new Id(value.toString());
		}
		return null;
	}
}
