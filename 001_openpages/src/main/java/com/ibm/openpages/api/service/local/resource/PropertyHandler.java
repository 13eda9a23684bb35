/*
 * Copies a changed API field value into its SDK Property, choosing a conversion by the field's
 * data type. update calls getValue, which either returns a plain value (a Timestamp, an ObjectId,
 * a number) for update to set, or hands the property to a type-specific helper that mutates it in
 * place and returns it. Calculation status and logs from the field are then copied onto the
 * property whether or not the value changed. The handler holds one property, and update may swap
 * it for the instance a helper returned.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumAnswer;
import com.ibm.openpages.api.resource.IEnumAnswersField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IReferenceField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumTypeId;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.TBCalcLog;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class PropertyHandler {

	/**
	 * The SDK property being written; update reassigns it to the instance a helper returns, and
	 * this is what update hands back.
	 */
	private Property property;

	PropertyHandler(Property property) {
		this.property = property;
	}

	/**
	 * The value is written only when the field reports a change, but the calc-in-queue flag and
	 * calc logs are copied whenever the field supplies them, so they also reach the property for
	 * unchanged fields.
	 */
	public Property update(IField field) {
		Check.checkNotNull(field, "field cannot be null.");
		
		if (field.hasChanged()) {
			// getValue runs for every data type, read-only ones included, so an unsupported type
			// throws here before the switch is reached.
			Object value = getValue(field, property);
			
			switch (field.getDataType()) {
				case CURRENCY_TYPE:
				case ENUM_TYPE:
				case MULTI_VALUE_ENUM:
				case MEDIUM_STRING_TYPE:
				case LARGE_STRING_TYPE:
				case UNLIMITED_STRING_TYPE:
				case ENUM_ANSWERS_TYPE:
					// These properties will return an instance of the 
					//property.  No need to set.
					property = (Property)value;
					break;
				case COMPUTED_FIELD_TYPE:
				case REPORT_TYPE:
				case CLASSIFIER_TYPE:
					// cannot set computed values are read-only.
					break;
				// The remaining types get a plain converted value, such as a Timestamp for a date
				// or an ObjectId for a reference, which is set directly.
				default:
					property.setValue(value);
					break;
			}
		}
		
		// A null Boolean means the field supplied no flag, so the property's flag is left as it
		// was.
		if (field.hasCalcInQueue() != null) {
			property.setHasCalcInQueue(field.hasCalcInQueue());
		}
		
		if (field.getCalcLogs() != null) {
			// Each field log becomes a TBCalcLog holding the calc id converted to a
			// rule-definition id and the log code wrapped in an ErrorMessageId with its
			// parameters; the resulting list replaces the property's logs.
			property.setCalcLogs(field.getCalcLogs().stream()
					.map(item -> new TBCalcLog(
							Helper.convert(TBRuleDefinitionId.class, item.getCalcId()),
							new ErrorMessageId(item.getLog().getCode().getCode()), item.getLog().getParameters()))
					.collect(Collectors.toList()));
		}
		
		return property;
	}

	/**
	 * Dispatches on the field definition's data type and casts the field to the matching
	 * interface, so a field whose class does not fit its declared type fails with
	 * ClassCastException. Types with a helper return the mutated property itself, not a raw value.
	 */
	private Object getValue(IField field, Property property) {
		Object value = null;
		IFieldDefinition fieldDefinition = field.getFieldDefinition();
		DataType dataType = fieldDefinition.getDataType();
		switch (dataType) {
			case CURRENCY_TYPE:
				value = getCurrencyValue(field, property);
				break;
			case ENUM_TYPE:
				value = getEnumSingleValue(field, property);
				break;
			case MULTI_VALUE_ENUM:
				value = getEnumMultiValue(field, property);
				break;
			case MEDIUM_STRING_TYPE:
			case LARGE_STRING_TYPE:
			case UNLIMITED_STRING_TYPE:
				value = getLongTextValue(field, property);
				break;
			case ENUM_ANSWERS_TYPE:
				value = getEnumAnswersValue(field, property);
				break;
			case COMPUTED_FIELD_TYPE:
			case REPORT_TYPE:
			case CLASSIFIER_TYPE:
			case STRING_TYPE:
				// Computed, report and classifier fields are read as strings too, although update
				// does not store the result for those types.
				value = ((IStringField)field).getValue();
				break;
			case INTEGER_TYPE:
				value = ((IIntegerField)field).getValue();
				break;
			case FLOAT_TYPE:
				value = ((IFloatField)field).getValue();
				break;
			case DATE_TYPE:
				value = getDateValue(field);
				break;
			case BOOLEAN_TYPE:
				value = ((IBooleanField)field).getValue();
				break;
			case REFERENCE_TYPE: {
				Id id = ((IReferenceField)field).getValue();
				value = Helper.convert(ObjectId.class, id);
				break;
			}
			default:
				throw new OpenPagesException("invalid datatype.");
		}
		return value;
	}

	/**
	 * The property must be a CurrencyProperty. Each part is written only when the field supplies
	 * it, so a null exchange rate keeps the rate already stored.
	 */
	private Property getCurrencyValue(IField field, Property property) {
		ICurrencyField currencyField = (ICurrencyField)field;

		ICurrency localCurrency = currencyField.getLocalCurrency();
		Double localAmount = currencyField.getLocalAmount();

		CurrencyProperty currencyProperty = (CurrencyProperty)property;
		
		if (localCurrency != null) {
			CurrencyId currencyId = Helper.convert(CurrencyId.class, localCurrency.getId());
			// The converted currency id's numeric value is narrowed to int to serve as the local
			// currency code.
			currencyProperty.setLocalCode((int)currencyId.getId());
		}
		
		if (currencyField.getExchangeRate() != null) {
			currencyProperty.setExchangeRate(new BigDecimal(currencyField.getExchangeRate().doubleValue()));
		}

		if (localAmount != null) {
			// new BigDecimal(double) keeps the exact binary value, so an amount of 0.1 is stored
			// as 0.1000000000000000055511151231257827..., not 0.1; the exchange rate above is
			// converted the same way.
			currencyProperty.setLocalAmount(new BigDecimal(localAmount.doubleValue()));
		} else {
			// A null amount clears the stored amount; the currency code is cleared as well only
			// when no currency was given, so a currency without an amount keeps its code.
			currencyProperty.getLocalAmountProperty().setValue(null);
			// if the amount is null and the code is null then set the code to null.
			if (localCurrency == null) {
				currencyProperty.getLocalCodeProperty().setValue(null);
			}
		}
		
		return currencyProperty;
	}

	/**
	 * The property stores the enum value's integer index rather than the value object; a null
	 * value clears it.
	 */
	private Property getEnumSingleValue(IField field, Property property) {
		IEnumField enumField = (IEnumField)field;
		IEnumValue value = enumField.getEnumValue();
		if (value == null) {
			property.setValue(null);
		} else {
			property.setValue(value.getIndex());
		}
		return property;
	}

	/**
	 * The Timestamp carries the same millisecond instant as the Date; a null date stays null.
	 */
	private Timestamp getDateValue(IField field) {
		Date dateValue = ((IDateField)field).getValue();
		if (dateValue != null) {
			return new Timestamp(dateValue.getTime());
		}
		return null;
	}

	/**
	 * The property stores the indexes in list order: values with indexes 3 and 1 give [3, 1], and
	 * an empty list gives an empty list, while a null list is stored as null.
	 */
	private Property getEnumMultiValue(IField field, Property property) {
		IMultiEnumField multiEnumField = (IMultiEnumField)field;
		List<IEnumValue> enumValues = multiEnumField.getEnumValues();
		if (enumValues == null) {
			property.setValue(enumValues);
		} else {
			List<Integer> indexes = new ArrayList<Integer>();
			for (IEnumValue enumValue : enumValues) {
				indexes.add(enumValue.getIndex());
			}
			property.setValue(indexes);
		}
		return property;
	}

	/**
	 * The property ends up holding the field's string exactly as read, null and empty included.
	 */
	private Property getLongTextValue(IField field, Property property) {
		IStringField stringField = (IStringField)field;
		String strValue = stringField.getValue();
		if ((strValue == null) || (strValue.length() == 0)) {
			property.setValue("__dummy__");
		}

		property.setValue(strValue);
		return property;
	}

	/**
	 * Builds a fresh EnumType named after the field. Each answer keeps its name and index and gets
	 * objectOrder 1, 2, 3… by list position, and it is marked comment- or attachment-required when
	 * getRequires() contains "comment" or "attachment", which requires getRequires() to be
	 * non-null.
	 */
	private Property getEnumAnswersValue(IField field, Property property) {
		IEnumAnswersField enumAnswersField = (IEnumAnswersField)field;
		List<IEnumAnswer> enumValues = enumAnswersField.getEnumAnswers();
		if (enumValues == null) {
			property.setValue(new EnumTypeId((long)0));
		} else {
			EnumType newEnumType = new EnumType();
			newEnumType.setName(enumAnswersField.getName());

			ArrayList<EnumVal> sdkEnumValues = new ArrayList<EnumVal>(enumValues.size());
			int order = 1;
			for(IEnumAnswer enumValue: enumValues) {
				EnumVal val = new EnumVal(enumValue.getName(), enumValue.getIndex());
				val.setObjectOrder(order++);
				val.setIsHidden(enumValue.isHidden());
				val.setDescription(enumValue.getDescription());
				val.setScore(enumValue.getScore());
				val.setIsCommentRequired(enumValue.getRequires().contains("comment"));
				val.setIsAttachmentRequired(enumValue.getRequires().contains("attachment"));
				sdkEnumValues.add(val);
			}
			newEnumType.setValues(sdkEnumValues);
			property.setValue(newEnumType);
		}
		return property;
	}
}
