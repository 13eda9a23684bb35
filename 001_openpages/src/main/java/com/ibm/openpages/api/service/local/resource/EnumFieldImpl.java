/*
 * A field holding one value chosen from the enum values on its field definition. The constructors
 * resolve a stored integer index to the matching value and fail when no value has that index.
 * setEnumValue accepts a value only if its id is among the definition's values.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IEnumField;
import com.openpages.sdk.repository.Property;

public class EnumFieldImpl extends FieldImpl implements IEnumField {

	private IEnumValue enumValue;

	public EnumFieldImpl(IFieldDefinition fieldDefinition, Integer value) {
		super(fieldDefinition);

		Check.checkArgument(getDataType() == DataType.ENUM_TYPE, "invalid datatype.");

		if(value != null) {
			// For example, index 2 on a definition whose values have indexes 0 and 1 throws,
			// naming the index and the field.
			this.enumValue = Check.checkNotNull(getEnumValueByIndex(value), "invalid enum value index [" + value + "] on " + fieldDefinition.getName());
		}
	}

	public EnumFieldImpl(IFieldDefinition fieldDefinition, Integer value, Property property) {
		super(fieldDefinition, property);

		Check.checkArgument(getDataType() == DataType.ENUM_TYPE, "invalid datatype.");

		if(value != null) {
			this.enumValue = Check.checkNotNull(getEnumValueByIndex(value), "invalid enum value index [" + value + "] on " + fieldDefinition.getName());
		}
	}

	@Override
	public boolean isNull() {
		return enumValue == null;
	}

	@Override
	public void setEnumValue(IEnumValue enumValue) {
		// Read-only fields reject every change, including clearing to null.
		Check.checkArgument(!isReadOnly(), "Cannot modify field.  IField is readOnly.");

		if (enumValue == null) {
			this.enumValue = null;
		} else {
			// The caller's object is stored as given, not swapped for the definition's instance;
			// only its id is checked.
			this.enumValue = validateEnumValueById(enumValue);
		}

		setChanged();
	}

	@Override
	public IEnumValue getEnumValue() {
		return enumValue;
	}

	private IEnumValue validateEnumValueById(IEnumValue value) {
		boolean isValid = false;

		// Scans all values and does not stop at the first match.
		for (IEnumValue enumVal : getFieldDefinition().getEnumValues()) {
			if (enumVal.getId().equals(value.getId())) {
				isValid = true;
			}
		}

		Check.checkArgument(isValid, "invalid enum value");

		return value;
	}

	private IEnumValue getEnumValueByIndex(Integer value) {
		for (IEnumValue enumVal : getFieldDefinition().getEnumValues()) {
			// Returns the first value with that index, or null when none has it.
			if(enumVal.getIndex() == value.intValue()) {
				return enumVal;
			}
		}
		return null;
	}
}
