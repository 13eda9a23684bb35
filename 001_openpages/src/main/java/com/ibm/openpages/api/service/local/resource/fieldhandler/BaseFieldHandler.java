/*
 * Turns a raw property value into a typed field object and attaches it to an updatable target,
 * choosing the field class from the field definition's data type. Subclasses work out the raw
 * value for one property and then call one of the two protected update methods; the four-argument
 * form also passes the source Property into the field constructors that accept it. Private helpers
 * convert String or ObjectId input into Integer, Double and Boolean values. Enum, long-text and
 * enum-answer fields are built from a Property object rather than a plain value. Subclasses use
 * containsFieldDefinition with the shared filter set to skip fields that were not requested.
 */
package com.ibm.openpages.api.service.local.resource.fieldhandler;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.BooleanFieldImpl;
import com.ibm.openpages.api.service.local.resource.CurrencyFieldImpl;
import com.ibm.openpages.api.service.local.resource.DateFieldImpl;
import com.ibm.openpages.api.service.local.resource.EnumAnswersFieldImpl;
import com.ibm.openpages.api.service.local.resource.EnumFieldImpl;
import com.ibm.openpages.api.service.local.resource.FloatFieldImpl;
import com.ibm.openpages.api.service.local.resource.IdFieldImpl;
import com.ibm.openpages.api.service.local.resource.IntegerFieldImpl;
import com.ibm.openpages.api.service.local.resource.LargeTextFieldImpl;
import com.ibm.openpages.api.service.local.resource.MultiEnumFieldImpl;
import com.ibm.openpages.api.service.local.resource.ReferenceFieldImpl;
import com.ibm.openpages.api.service.local.resource.StringFieldImpl;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public abstract class BaseFieldHandler implements IFieldHandler {
	protected final OpenpagesSession session;
	/**
	 * Holds the definitions that were asked for. The subclasses shown filter only when this set is
	 * non-empty, so an empty set lets every field through.
	 */
	protected Set<IFieldDefinition> fieldFilters;

	protected BaseFieldHandler(OpenpagesSession session,
			Set<IFieldDefinition> fieldFilters) {
		Check.checkNotNull(session, "session cannot be null.");
		Check.checkNotNull(fieldFilters, "fieldFilters cannot be null.");

		this.session = session;
		this.fieldFilters = fieldFilters;
	}

	/**
	 * The caller must pass the value in the form each case expects: a Property for enum,
	 * enum-answer and long-text types, an ObjectId for references, a CurrencyProperty for
	 * currency, and a String or the boxed type for numbers and booleans. Any other type throws
	 * ClassCastException.
	 */
	protected IUpdatable update(IUpdatable updatable,
			IFieldDefinition fieldDefinition, Object propertyValue)
			throws Exception {
		Check.checkNotNull(updatable, "grcObject cannot be null.");
		Check.checkNotNull(fieldDefinition, "fieldDefinition cannot be null.");
		IField field = null;

		DataType dataType = fieldDefinition.getDataType();

		// A data type that no case lists leaves field null, and that null is still passed to
		// addField.
		switch (dataType) {
		case ID_TYPE: {
			Integer idValue = getIntegerValue(propertyValue);
			field = new IdFieldImpl(fieldDefinition, idValue);
			break;
		}
		case INTEGER_TYPE: {
			Integer value = getIntegerValue(propertyValue);
			field = new IntegerFieldImpl(fieldDefinition, value);
			break;
		}
		case FLOAT_TYPE: {
			Double doubleValue = getDoubleValue(propertyValue);
			field = new FloatFieldImpl(fieldDefinition, doubleValue);
			break;
		}
		// Computed and report values fall through to the string case, so here they must already be
		// a String or null.
		case COMPUTED_FIELD_TYPE:
		case REPORT_TYPE:

		case STRING_TYPE:
		case CLASSIFIER_TYPE:
			field = new StringFieldImpl(fieldDefinition, (String) propertyValue);
			break;

		case DATE_TYPE:
			field = new DateFieldImpl(fieldDefinition, (Date) propertyValue);
			break;

		case CURRENCY_TYPE:
			field = new CurrencyFieldImpl(session, fieldDefinition,
					(CurrencyProperty) propertyValue);
			break;

		case BOOLEAN_TYPE: {
			Boolean boolValue = getBooleanValue(propertyValue);
			field = new BooleanFieldImpl(fieldDefinition, boolValue);
			break;
		}
		case ENUM_TYPE:
		case MULTI_VALUE_ENUM: {
			field = getEnumField(fieldDefinition, propertyValue);
			break;
		}
		case REFERENCE_TYPE:
			// A null ObjectId gives a null Id without calling the converter.
			ObjectId objectId = (ObjectId) propertyValue;
			Id id = (objectId == null) ? null : Helper.convert(objectId);
			field = new ReferenceFieldImpl(fieldDefinition, id);
			break;

		case ENUM_ANSWERS_TYPE: {
			field = getEnumAnswersField(fieldDefinition, propertyValue);
			break;
		}
		case UNLIMITED_STRING_TYPE:
		case MEDIUM_STRING_TYPE:
		case LARGE_STRING_TYPE:
			field = getLongTextField(fieldDefinition, propertyValue);
			break;
		}

		updatable.addField(field);
		return updatable;
	}

	/**
	 * Uses the same dispatch as the three-argument form, but passes property to the constructors
	 * that accept it. Currency fields are still built without it. Enum, enum-answer and long-text
	 * fields take their Property from propertyValue instead.
	 */
	protected IUpdatable update(IUpdatable updatable,
			IFieldDefinition fieldDefinition, Object propertyValue,
			Property property) throws Exception {
		Check.checkNotNull(updatable, "grcObject cannot be null.");
		Check.checkNotNull(fieldDefinition, "fieldDefinition cannot be null.");

		IField field = null;

		DataType dataType = fieldDefinition.getDataType();

		switch (dataType) {
		case ID_TYPE: {
			Integer idValue = getIntegerValue(propertyValue);
			field = new IdFieldImpl(fieldDefinition, idValue, property);
			break;
		}

		case INTEGER_TYPE: {
			Integer value = getIntegerValue(propertyValue);
			field = new IntegerFieldImpl(fieldDefinition, value, property);
			break;
		}
		case FLOAT_TYPE: {
			Double doubleValue = getDoubleValue(propertyValue);
			field = new FloatFieldImpl(fieldDefinition, doubleValue, property);
			break;
		}
		case COMPUTED_FIELD_TYPE:

		case REPORT_TYPE:

		case STRING_TYPE:
		case CLASSIFIER_TYPE:
			field = new StringFieldImpl(fieldDefinition, (String) propertyValue,
					property);
			break;

		case DATE_TYPE: {
			// An empty string counts as no date, so a blank value becomes null instead of failing
			// the Date cast. Any other non-Date value still fails that cast.
			Object dateValue = propertyValue;
			if ((propertyValue instanceof String)
					&& (((String) propertyValue).isEmpty())) {
				dateValue = null;
			}
			field = new DateFieldImpl(fieldDefinition, (Date) dateValue,
					property);
			break;
		}
		case CURRENCY_TYPE:
			field = new CurrencyFieldImpl(session, fieldDefinition,
					(CurrencyProperty) propertyValue);
			break;

		case BOOLEAN_TYPE: {
			Boolean boolValue = getBooleanValue(propertyValue);
			field = new BooleanFieldImpl(fieldDefinition, boolValue, property);
			break;
		}
		case ENUM_TYPE:
		case MULTI_VALUE_ENUM: {
			field = getEnumField(fieldDefinition, propertyValue);
			break;
		}
		case REFERENCE_TYPE:
			ObjectId objectId = (ObjectId) propertyValue;
			Id id = (objectId == null) ? null : Helper.convert(objectId);
			field = new ReferenceFieldImpl(fieldDefinition, id, property);
			break;

		case ENUM_ANSWERS_TYPE: {
			field = getEnumAnswersField(fieldDefinition, propertyValue);
			break;
		}
		case UNLIMITED_STRING_TYPE:
		case MEDIUM_STRING_TYPE:
		case LARGE_STRING_TYPE:
			field = getLongTextField(fieldDefinition, propertyValue);
			break;

		default:
			break;
		}

		updatable.addField(field);
		return updatable;
	}

	/**
	 * Accepts an ObjectId, parsed from its toString form, a numeric String, or an Integer or null.
	 * For example "42" gives 42, while an empty or non-numeric string throws
	 * NumberFormatException.
	 */
	private Integer getIntegerValue(Object propertyValue) {
		Integer value = null;
		if (propertyValue instanceof ObjectId) {
			ObjectId id = (ObjectId) propertyValue;
			value = new Integer(id.toString());
		} else if (propertyValue instanceof String) {
			String stringValue = (String) propertyValue;
			value = Integer.parseInt(stringValue);
		} else {
			value = (Integer) propertyValue;
		}
		return value;
	}

	/**
	 * Any string other than "true" in any letter case gives false, so "yes" gives false. A null
	 * value stays null.
	 */
	private Boolean getBooleanValue(Object propertyValue) {
		Boolean value = null;
		if (propertyValue instanceof String) {
			String stringValue = (String) propertyValue;
			value = Boolean.parseBoolean(stringValue);
		} else {
			value = (Boolean) propertyValue;
		}
		return value;
	}

	/**
	 * "1.5" gives 1.5 and "abc" throws NumberFormatException. A non-String value must already be a
	 * Double or null.
	 */
	private Double getDoubleValue(Object propertyValue) {
		Double value = null;
		if (propertyValue instanceof String) {
			String stringValue = (String) propertyValue;
			value = Double.parseDouble(stringValue);
		} else {
			value = (Double) propertyValue;
		}
		return value;
	}

	/**
	 * With no Property the field is created with a null value, and true goes where the other
	 * constructor gets property.isMaterialized(). Otherwise the flag and the String value come
	 * from the Property, which is passed along too.
	 */
	private IField getLongTextField(IFieldDefinition fieldDefinition,
			Object propertyValue) {
		Property property = (Property) propertyValue;

		if (property == null) {
			return new LargeTextFieldImpl(session, fieldDefinition, null, true);
		}

		IField field = null;
		boolean isMaterialized = property.isMaterialized();
		String value = (String) property.getValue();
		field = new LargeTextFieldImpl(session, fieldDefinition, value,
				isMaterialized, property);
		return field;
	}

	private IField getEnumField(IFieldDefinition fieldDefinition,
			Object propertyValue) {
		Property property = (Property) propertyValue;
		IField field = null;

		// Only the two enum types reach this method from update, so no other case is needed.
		switch (fieldDefinition.getDataType()) {
		case ENUM_TYPE:
			field = this.getEnumSingleValue(property, fieldDefinition);
			break;
		case MULTI_VALUE_ENUM:
			field = this.getEnumMultiValued(property, fieldDefinition);
			break;
		}
		return field;
	}

	/**
	 * An Integer value is used directly as the index, and a String is parsed, so "3" gives 3. Any
	 * other value, or a null value, gives a null index. Without a Property the two-argument
	 * constructor is used and no Property is attached.
	 */
	private IField getEnumSingleValue(Property property,
			IFieldDefinition fieldDefinition) {
		IField field = null;
		Integer index = null;

		if (property != null) {
			Object value = property.getValue();
			if (value != null) {
				if (value instanceof Integer) {
					index = (Integer) value;
					field = new EnumFieldImpl(fieldDefinition, index, property);
				} else if (value instanceof String) {
					String stringValue = (String) value;
					index = Integer.parseInt(stringValue);
					field = new EnumFieldImpl(fieldDefinition, index, property);
				} else {
					field = new EnumFieldImpl(fieldDefinition, index, property);
				}
			} else {
				field = new EnumFieldImpl(fieldDefinition, index, property);
			}
		} else {
			field = new EnumFieldImpl(fieldDefinition, index);
		}

		return field;
	}

	/**
	 * A List is used as is, with an unchecked cast to Integer elements, and a single Integer
	 * becomes a one-element list. Anything else, including a null Property, gives an empty list,
	 * so the field never gets null indexes. The Property passed on may still be null.
	 */
	private IField getEnumMultiValued(Property property,
			IFieldDefinition fieldDefinition) {
		IField field;
		List<Integer> indexes = null;

		if (property != null) {
			Object value = property.getValue();

			if (value instanceof List) {
				indexes = (List<Integer>) value;
			} else if (value instanceof Integer) {
				Integer intValue = (Integer) value;

				indexes = new ArrayList<Integer>();
				indexes.add(intValue);
			}
		}
		if (indexes == null) {
			indexes = new ArrayList<Integer>();
		}
		field = new MultiEnumFieldImpl(fieldDefinition, indexes, property);
		return field;
	}

	/**
	 * Follows the pattern of getLongTextField: a null Property gives a field with a null value and
	 * true in the materialized slot. Otherwise the untyped value and the Property's materialized
	 * flag are passed on.
	 */
	private IField getEnumAnswersField(IFieldDefinition fieldDefinition,
			Object propertyValue) {
		Property property = (Property) propertyValue;

		if (property == null) {
			return new EnumAnswersFieldImpl(session, fieldDefinition, null,
					true);
		}

		IField field = null;
		boolean isMaterialized = property.isMaterialized();

		field = new EnumAnswersFieldImpl(session, fieldDefinition,
				property.getValue(), isMaterialized, property);
		return field;
	}

	/**
	 * Runs a linear scan with an exact, case-sensitive comparison against each filter definition's
	 * name.
	 */
	protected boolean containsFieldDefinition(String systemName) {
		for (IFieldDefinition fd : fieldFilters) {
			if (fd.getName().equals(systemName)) {
				return true;
			}
		}
		return false;
	}
}
