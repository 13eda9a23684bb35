/*
 * Holds the Id value of a reference-type field. Both constructors reject a definition whose data
 * type is not REFERENCE_TYPE. setValue refuses to run on a read-only field and calls setChanged
 * after storing the Id. PropertyHandler reads this Id and converts it to an ObjectId.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IReferenceField;
import com.openpages.sdk.repository.Property;

public class ReferenceFieldImpl extends FieldImpl implements IReferenceField {

	private Id value;

	public ReferenceFieldImpl(IFieldDefinition fieldDefinition, Id value) {
		super(fieldDefinition);
		Check.checkArgument(getDataType() == DataType.REFERENCE_TYPE, "invalid datatype.");
		this.value = value;
	}

	public ReferenceFieldImpl(IFieldDefinition fieldDefinition, Id value, Property property) {
		super(fieldDefinition, property);
		Check.checkArgument(getDataType() == DataType.REFERENCE_TYPE, "invalid datatype.");
		this.value = value;
	}

	@Override
	public boolean isNull() {
		return value == null;
	}

	@Override
	public Id getValue() {
		return value;
	}

	@Override
	public void setValue(Id value) {
		Check.checkArgument(!isReadOnly(), "Cannot modify field.  IField is readOnly.");

		this.value = value;
		setChanged();
	}
}
