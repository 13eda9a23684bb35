/*
 * A field holding a nullable Double. The constructors check that the definition's type is float
 * and store the value as given. setValue replaces the value and marks the field changed.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IFloatField;
import com.openpages.sdk.repository.Property;

public class FloatFieldImpl extends FieldImpl implements IFloatField {

	private Double value;

	public FloatFieldImpl(IFieldDefinition fieldDefinition, Double value) {
		super(fieldDefinition);

		Check.checkArgument(getDataType() == DataType.FLOAT_TYPE, "invalid datatype.");

		this.value = value;
	}

	public FloatFieldImpl(IFieldDefinition fieldDefinition, Double value, Property property) {
		super(fieldDefinition, property);

		Check.checkArgument(getDataType() == DataType.FLOAT_TYPE, "invalid datatype.");

		this.value = value;
	}

	@Override
	public boolean isNull() {
		return value == null;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public void setValue(Double value) {
		// Null is accepted and makes isNull true. The guard uses the definition's read-only flag,
		// not canWrite.
		Check.checkArgument(!isReadOnly(), "Cannot modify field.  IField is readOnly.");

		this.value = value;
		setChanged();
	}
}
