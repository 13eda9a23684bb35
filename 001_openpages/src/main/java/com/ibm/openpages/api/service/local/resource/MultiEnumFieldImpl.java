/*
 * Multi-select enum field that builds its selection from the enum indexes it is given and accepts
 * later changes only as enum values whose ids appear in the field definition. Each constructor
 * resolves every index against the definition's enum values and fails on the first index that has
 * no match. setEnumValues replaces the whole selection after validating it and marks the field as
 * changed.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.openpages.sdk.repository.Property;

import java.util.ArrayList;
import java.util.List;

public class MultiEnumFieldImpl extends FieldImpl implements IMultiEnumField {

	private List<IEnumValue> enumValues = new ArrayList<IEnumValue>();

	public MultiEnumFieldImpl(IFieldDefinition fieldDefinition, List<Integer> values) {
		super(fieldDefinition);
		Check.checkNotNull(values, "values cannot be null.");
		Check.checkArgument(getDataType() == DataType.MULTI_VALUE_ENUM, "invalid datatype.");
		
		// Each index must match an enum value in the definition; a null index also fails. For
		// example, [0, 2] selects the values whose index is 0 and 2, in that order, and duplicate
		// indexes give duplicate entries.
		for (Integer value : values) {
			IEnumValue enumValue = getEnumValueByIndex(value);
			Check.checkArgument(enumValue != null, "invalid enum value index [" + value + "]");
			enumValues.add(enumValue);
		}
	}

	public MultiEnumFieldImpl(IFieldDefinition fieldDefinition, List<Integer> values, Property property) {
		super(fieldDefinition, property);
		Check.checkNotNull(values, "values cannot be null.");
		Check.checkArgument(getDataType() == DataType.MULTI_VALUE_ENUM, "invalid datatype.");
		
		for (Integer value : values) {
			IEnumValue enumValue = getEnumValueByIndex(value);
			Check.checkArgument(enumValue != null, "invalid enum value index [" + value + "]");
			enumValues.add(enumValue);
		}
	}

	public boolean isNull() {
		// Both a null list and an empty list count as no selection.
		return enumValues == null || enumValues.isEmpty();
	}

	public List<IEnumValue> getEnumValues() {
		// Returns the live list, and after setEnumValues this is the list the caller passed in.
		return enumValues;
	}

	public void setEnumValues(List<IEnumValue> enumValues) {
		Check.checkArgument(!isReadOnly(), "Cannot modify field.  IField is readOnly.");
		// Null clears the selection; otherwise the caller's list is stored as it is, after each
		// element has been checked.
		if (enumValues == null)
			this.enumValues = null;
		else
			this.enumValues = validateEnumValuesById(enumValues);
		
		super.setChanged();
	}

	private List<IEnumValue> validateEnumValuesById(List<IEnumValue> enumValues) {
		for (IEnumValue enumValue : enumValues) {
			validateEnumValueById(enumValue);
		}
		return enumValues;
	}

	private IEnumValue validateEnumValueById(IEnumValue value) {
		Check.checkNotNull(value, "enumValue cannot be null.");
		boolean isValid = false;
		
		// Values are matched by id, not by index or object identity.
		for (IEnumValue enumVal : getFieldDefinition().getEnumValues()) {
			if (enumVal.getId().equals(value.getId())) {
				isValid = true;
			}
		}
		
		Check.checkArgument(isValid, "invalid enum value");
		return value;
	}

	private IEnumValue getEnumValueByIndex(Integer value) {
		if (value == null) {
			return null;
		}
		for (IEnumValue enumVal : getFieldDefinition().getEnumValues()) {
			// The first value in definition order with a matching index is returned.
			if (enumVal.getIndex() == value.intValue()) {
				return enumVal;
			}
		}
		return null;
	}
}
