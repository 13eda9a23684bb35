/*
 * Converts API field objects into marshalling field types for REST responses. getFields walks the
 * fields and appends whatever getFieldType returns. getFieldType picks a per-kind converter by
 * instanceof checks, then stamps the shared attributes (data type, changed flag, id, name) onto
 * the result. Each converter returns null for a null argument. For a field reporting isNull, a
 * converter returns an empty or defaulted element rather than null. Nested values go through
 * getEnumValueType, getCurrencyType and getDate. The class has no fields, so one instance can
 * serve any number of calls.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.marshalling.BooleanFieldType;
import com.ibm.openpages.api.marshalling.ClassifierFieldType;
import com.ibm.openpages.api.marshalling.ComputedFieldType;
import com.ibm.openpages.api.marshalling.CurrencyFieldType;
import com.ibm.openpages.api.marshalling.CurrencyType;
import com.ibm.openpages.api.marshalling.DateFieldType;
import com.ibm.openpages.api.marshalling.EnumAnswerType;
import com.ibm.openpages.api.marshalling.EnumAnswersFieldType;
import com.ibm.openpages.api.marshalling.EnumFieldType;
import com.ibm.openpages.api.marshalling.EnumValueType;
import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.FloatFieldType;
import com.ibm.openpages.api.marshalling.IdFieldType;
import com.ibm.openpages.api.marshalling.IntegerFieldType;
import com.ibm.openpages.api.marshalling.MultiEnumFieldType;
import com.ibm.openpages.api.marshalling.ReferenceFieldType;
import com.ibm.openpages.api.marshalling.ReportFieldType;
import com.ibm.openpages.api.marshalling.StringFieldType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumAnswer;
import com.ibm.openpages.api.resource.IEnumAnswersField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IReferenceField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class FieldHelper {

	/**
	 * Appends one converted element per field in iteration order and keeps entries already in
	 * fieldsType. If a field is of an unhandled kind, getFieldType throws partway through, and the
	 * entries added before it stay in the list.
	 */
	public void getFields(Iterable<IField> fields, FieldsType fieldsType) throws Exception {
		
		Check.checkNotNull(fields, "fields cannot be null.");
		Check.checkNotNull(fieldsType, "fieldsType cannot be null.");
		
		for (IField field : fields) {
			
			FieldType fieldType = getFieldType(field);
			fieldsType.getField().add(fieldType);
		}
	}
	
	/**
	 * A null date passes through as null. The GregorianCalendar is built in the default time zone,
	 * so the resulting XML calendar carries that zone's offset. A new DatatypeFactory is obtained
	 * on every call, and any failure to obtain it is rethrown as an unchecked RuntimeException
	 * wrapping the cause.
	 */
	public XMLGregorianCalendar getDate(Date date) {
		
		if (date == null) {
			return null;
		}
		
		GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);

        try {
        	
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
         
        } catch (Exception e) {
        	
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * A field reporting isNull yields an element with no MultiEnumValue at all. A non-null field
	 * with zero selected values yields a MultiEnumValue holding an empty list.
	 */
	public MultiEnumFieldType getMultiEnumFieldType(IMultiEnumField enumField) {

		if (enumField == null) {
			return null;
		}

		MultiEnumFieldType multiEnumFieldType = new MultiEnumFieldType();
		
		if (!enumField.isNull()) {

			MultiEnumFieldType.MultiEnumValue multiEnumValue = new MultiEnumFieldType.MultiEnumValue();

			// Values are converted one by one through getEnumValueType and keep the order returned
			// by getEnumValues.
			for (IEnumValue enumValue : enumField.getEnumValues()) {

				EnumValueType enumValueType = getEnumValueType(enumValue);
				multiEnumValue.getEnumValue().add(enumValueType);
			}
			
			multiEnumFieldType.setMultiEnumValue(multiEnumValue);
		}

		return multiEnumFieldType;
	}

	/**
	 * There is no isNull check here. If getEnumValue returns null, getEnumValueType returns null,
	 * and the element's enum value is left null.
	 */
	public EnumFieldType getEnumFieldType(IEnumField enumField) {

		if (enumField == null) {
			return null;
		}

		EnumFieldType enumFieldType = new EnumFieldType();

		EnumValueType enumValueType = getEnumValueType(enumField.getEnumValue());
		enumFieldType.setEnumValue(enumValueType);

		return enumFieldType;
	}

	/**
	 * Copies id, index, localized label, name and hidden flag. The value must have an id, because
	 * toString is called on it directly.
	 */
	public EnumValueType getEnumValueType(IEnumValue enumValue) {

		if (enumValue == null) {
			return null;
		}
		
		EnumValueType enumValueType = new EnumValueType();
		enumValueType.setId(enumValue.getId().toString());
		enumValueType.setIndex(enumValue.getIndex());
		enumValueType.setLocalizedLabel(enumValue.getLocalizedLabel());
		enumValueType.setName(enumValue.getName());
		enumValueType.setHidden(enumValue.isHidden());

		return enumValueType;
	}

	/**
	 * The value is passed through as an Integer, so a missing value stays null in the output
	 * instead of becoming 0. The boolean and float converters behave the same way.
	 */
	public IntegerFieldType getIntegerFieldType(IIntegerField integerField) {

		if (integerField == null) {
			return null;
		}
		
		Integer value = integerField.getValue();
		IntegerFieldType integerFieldType = new IntegerFieldType();
		integerFieldType.setValue(value);
		
		return integerFieldType;
	}
	
	/**
	 * The id is converted to its string form only when present; otherwise the element's value is
	 * left unset.
	 */
	public IdFieldType getIdFieldType(IIdField idField) {

		if (idField == null) {
			return null;
		}
		
		Id value = idField.getValue();
		IdFieldType idFieldType = new IdFieldType();
		
		if(value != null) {
		    idFieldType.setValue(value.toString());
		}
		
		return idFieldType;
	}

	public BooleanFieldType getBooleanFieldType(IBooleanField booleanField) {

		if (booleanField == null) {
			return null;
		}
		
		Boolean value = booleanField.getValue();
		BooleanFieldType booleanFieldType = new BooleanFieldType();
		booleanFieldType.setValue(value);
		
		return booleanFieldType;
	}

	/**
	 * When the field has a value, the base amount is copied only if non-null, while the base
	 * currency and exchange rate are copied as returned. A missing local amount is written as 0.0
	 * with isAmountNull set to null, whereas a present one sets isAmountNull to false. For
	 * example, base 100.0 with no local amount gives baseAmount 100.0, localAmount 0.0 and
	 * isAmountNull null. A field reporting isNull gets only localAmount 0.0 and isAmountNull null,
	 * with no currencies.
	 */
	public CurrencyFieldType getCurrencyFieldType(ICurrencyField currencyField) {

		if (currencyField == null) {
			return null;
		}
		
		CurrencyFieldType currencyFieldType = new CurrencyFieldType();
		
		if (!currencyField.isNull()) {
			
			Double baseAmount = currencyField.getBaseAmount();
			
			if (baseAmount != null) {
				currencyFieldType.setBaseAmount(baseAmount);
			}

			CurrencyType baseCurrencyType = getCurrencyType(currencyField.getBaseCurrency());
			currencyFieldType.setBaseCurrency(baseCurrencyType);

			currencyFieldType.setExchangeRate(currencyField.getExchangeRate());
			
			Double localAmount = currencyField.getLocalAmount();

			if (localAmount != null) {
				currencyFieldType.setLocalAmount(localAmount);
				currencyFieldType.setIsAmountNull(false);
			} else {
				/*
				 * Set the default value when the amount is null.
				 */
				currencyFieldType.setLocalAmount(0.0);
				currencyFieldType.setIsAmountNull(null);
			}
			
			CurrencyType localCurrencyType = getCurrencyType(currencyField.getLocalCurrency());
			
			currencyFieldType.setLocalCurrency(localCurrencyType);
			
		} else {
			/*
			 * Set the default value when the field is null.
			 */
			currencyFieldType.setLocalAmount(0.0);
			currencyFieldType.setIsAmountNull(null);
		}

		return currencyFieldType;
	}

	/**
	 * The subclass is chosen by data type: report, computed and classifier types get their own
	 * subclasses, and every other type gets a plain StringFieldType. The value, null included, is
	 * then copied in all cases. getDataType must not return null, since switching on a null enum
	 * throws NullPointerException.
	 */
	public StringFieldType getStringFieldType(IStringField stringField) {

		if (stringField == null) {
			return null;
		}
		
		String value = stringField.getValue();
		StringFieldType stringFieldType = null;
		
		switch (stringField.getDataType()) {
		
		case REPORT_TYPE: {
			stringFieldType = new ReportFieldType();
			break;
		}
		case COMPUTED_FIELD_TYPE: {
			stringFieldType = new ComputedFieldType();
			break;
		}
		case CLASSIFIER_TYPE: {
			stringFieldType = new ClassifierFieldType();
			break;
		}
		default: {
			stringFieldType = new StringFieldType();
			break;
		}}
		
		stringFieldType.setValue(value);

		return stringFieldType;
	}

	public FloatFieldType getFloatFieldType(IFloatField floatField) {

		if (floatField == null) {
			return null;
		}
		
		Double value = floatField.getValue();
		FloatFieldType floatFieldType = new FloatFieldType();
		floatFieldType.setValue(value);

		return floatFieldType;
	}

	/**
	 * getValue is only called when the field does not report isNull. Otherwise the element's value
	 * is explicitly null.
	 */
	public ReferenceFieldType getReferenceFieldType(IReferenceField referenceField) {

		if (referenceField == null) {
			return null;
		}
		
		ReferenceFieldType referenceFieldType = new ReferenceFieldType();
		String value = null;

		if (!referenceField.isNull()) {

			value = referenceField.getValue().toString();
		}

		referenceFieldType.setValue(value);

		return referenceFieldType;
	}

	/**
	 * The date goes through getDate, so a missing date gives an element whose value is null.
	 */
	public DateFieldType getDateFieldType(IDateField dateField) {

		if (dateField == null) {
			return null;
		}
		
		Date value = dateField.getValue();
		DateFieldType dateFieldType = new DateFieldType();
		dateFieldType.setValue(getDate(value));

		return dateFieldType;
	}

	/**
	 * Both the id and the currency code are turned into strings with toString, so neither may be
	 * null.
	 */
	public CurrencyType getCurrencyType(ICurrency currency) {

		if (currency == null) {
			return null;
		}
		
		CurrencyType currencyType = new CurrencyType();
		currencyType.setId(currency.getId().toString());
		currencyType.setIsBaseCurrency(currency.isBaseCurrency());
		currencyType.setIsEnabled(currency.isEnabled());
		currencyType.setIsoCode(currency.getCurrencyCode().toString());
		currencyType.setName(currency.getName());
		currencyType.setPrecision(currency.getPrecision());
		currencyType.setSymbol(currency.getSymbol());

		return currencyType;
	}

	/**
	 * A field reporting isNull yields an element with an empty answer list. Otherwise each answer
	 * is copied into a new EnumAnswerType, with its requires entries appended in order.
	 */
	public EnumAnswersFieldType getEnumAnswersFieldType(IEnumAnswersField enumAnswersField) {

		if (enumAnswersField == null) {
			return null;
		}
		
		EnumAnswersFieldType enumAnswersFieldType = new EnumAnswersFieldType();
		
		if (!enumAnswersField.isNull()) {

			for (IEnumAnswer enumAns : enumAnswersField.getEnumAnswers()) {

				EnumAnswerType enumAnswerType = new EnumAnswerType();
				enumAnswerType.setName(enumAns.getName());
				enumAnswerType.setDescription(enumAns.getDescription());
				enumAnswerType.setIndex(enumAns.getIndex());
				enumAnswerType.setHidden(enumAns.isHidden());
				enumAnswerType.setScore(enumAns.getScore());
				enumAnswerType.setLocalizedLabel(enumAns.getLocalizedLabel());

				enumAnswerType.getRequires().addAll(enumAns.getRequires());

				enumAnswersFieldType.getEnumAnswers().add(enumAnswerType);
			}
		}

		return enumAnswersFieldType;
	}
	

	/**
	 * The instanceof checks run in a fixed order and the first match wins. An object implementing
	 * several field interfaces, say both ICurrencyField and IFloatField, is converted as the
	 * earlier one. A null field matches nothing and ends in the RuntimeException below.
	 */
	public FieldType getFieldType(IField field) {

		FieldType fieldType = null;

		if (field instanceof ICurrencyField) {

			ICurrencyField currencyField = (ICurrencyField) field;
			fieldType = getCurrencyFieldType(currencyField);

		} else if (field instanceof IBooleanField) {

			IBooleanField booleanField = (IBooleanField) field;
			fieldType = getBooleanFieldType(booleanField);

		} else if (field instanceof IIntegerField) {

			IIntegerField integerField = (IIntegerField) field;
			fieldType = getIntegerFieldType(integerField);

		} else if (field instanceof IDateField) {

			IDateField dateField = (IDateField) field;
			fieldType = getDateFieldType(dateField);

		} else if (field instanceof IStringField) {

			IStringField stringField = (IStringField) field;
			fieldType = getStringFieldType(stringField);

		} else if (field instanceof IEnumField) {

			IEnumField enumField = (IEnumField) field;
			fieldType = getEnumFieldType(enumField);

		} else if (field instanceof IReferenceField) {

			IReferenceField referenceField = (IReferenceField) field;
			fieldType = getReferenceFieldType(referenceField);

		} else if (field instanceof IFloatField) {

			IFloatField floatField = (IFloatField) field;
			fieldType = getFloatFieldType(floatField);

		} else if (field instanceof IMultiEnumField) {

			IMultiEnumField enumField = (IMultiEnumField) field;
			fieldType = getMultiEnumFieldType(enumField);

		} else if (field instanceof IIdField) {

			IIdField idField = (IIdField) field;
			fieldType = getIdFieldType(idField);

		} else if (field instanceof IEnumAnswersField) {

			IEnumAnswersField enumMetadataField = (IEnumAnswersField) field;
			fieldType = getEnumAnswersFieldType(enumMetadataField);

		} else {

			throw new RuntimeException("Invalid type of field.");
		}

		// Reaching this point means the field is non-null, so the converter did not return null.
		// The field's data type and id must be non-null, because toString is called on both.
		fieldType.setDataType(field.getDataType().toString());
		fieldType.setHasChanged(field.hasChanged());
		fieldType.setId(field.getId().toString());
		fieldType.setName(field.getName());

		return fieldType;
	}
}
