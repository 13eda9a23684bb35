/*
 * Integer field whose value is set at construction and can later be changed through setValue,
 * unless the field is read-only. A change marks the field as changed.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IIntegerField;
import com.openpages.sdk.repository.Property;

public class IntegerFieldImpl extends FieldImpl implements IIntegerField {

	private Integer value;

	public IntegerFieldImpl(IFieldDefinition fieldDefinition, Integer value) {
		super(fieldDefinition);
		Check.checkArgument(getDataType() == DataType.INTEGER_TYPE, "invalid datatype.");
		this.value = value;
	}

	public IntegerFieldImpl(IFieldDefinition fieldDefinition, Integer value, Property property) {
		super(fieldDefinition, property);
		Check.checkArgument(getDataType() == DataType.INTEGER_TYPE, "invalid datatype.");
		this.value = value;
	}

	public boolean isNull() {
		return value == null;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		// Read-only fields reject every change, including setting null.
		Check.checkArgument(!isReadOnly(), "Cannot modify field.  IField is readOnly.");
		this.value = value;
		// Marking the field as changed is what makes the change count when the object's resource
		// is written back.
		super.setChanged();
	}
}
