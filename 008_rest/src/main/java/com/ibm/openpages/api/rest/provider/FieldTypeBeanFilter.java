/*
 * Configures the bean filter that lets Juno serializers and parsers tell FieldType subclasses
 * apart. Each concrete class is paired with a DataType string, and that string travels in a
 * "dataType" property on the marshalled bean. The constructor fills the table and hands it to the
 * base filter, so the mapping is fixed once the filter object exists.
 */
package com.ibm.openpages.api.rest.provider;

import com.ibm.juno.core.filter.BeanFilter;
import com.ibm.openpages.api.marshalling.BooleanFieldType;
import com.ibm.openpages.api.marshalling.ClassifierFieldType;
import com.ibm.openpages.api.marshalling.ComputedFieldType;
import com.ibm.openpages.api.marshalling.CurrencyFieldType;
import com.ibm.openpages.api.marshalling.DateFieldType;
import com.ibm.openpages.api.marshalling.EnumAnswersFieldType;
import com.ibm.openpages.api.marshalling.EnumFieldType;
import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FloatFieldType;
import com.ibm.openpages.api.marshalling.IdFieldType;
import com.ibm.openpages.api.marshalling.IntegerFieldType;
import com.ibm.openpages.api.marshalling.LargeStringFieldType;
import com.ibm.openpages.api.marshalling.MediumStringFieldType;
import com.ibm.openpages.api.marshalling.MultiEnumFieldType;
import com.ibm.openpages.api.marshalling.ReferenceFieldType;
import com.ibm.openpages.api.marshalling.ReportFieldType;
import com.ibm.openpages.api.marshalling.StringFieldType;
import com.ibm.openpages.api.marshalling.UnlimitedStringFieldType;
import com.ibm.openpages.api.metadata.DataType;

import java.util.LinkedHashMap;

/**
 * Bean filter that adds subtype metadata to marshalled {@link FieldType} beans.
 * Each concrete field type class is mapped to its data type name, which is written
 * to and read from the "dataType" property.
 */
public class FieldTypeBeanFilter extends BeanFilter<FieldType> {

	/**
	 * Builds the class-to-name table in a LinkedHashMap, so entries keep insertion order. The base
	 * filter receives the table only at the end of the constructor, after all seventeen puts.
	 */
	public FieldTypeBeanFilter(){
		LinkedHashMap<Class<?>,String> subTypes = new LinkedHashMap<Class<?>,String>();

		// FieldTypeDeserializer looks up this same property name, so both marshalling paths read
		// the subtype from one key.
		this.setSubTypeProperty("dataType");
		// Each value is a DataType constant's toString(), so a marshalled IntegerFieldType carries
		// DataType.INTEGER_TYPE.toString() as its dataType. If two classes mapped to equal
		// strings, that name would be ambiguous when parsing.
		subTypes.put(IntegerFieldType.class,DataType.INTEGER_TYPE.toString());
		subTypes.put(FloatFieldType.class,DataType.FLOAT_TYPE.toString());
		subTypes.put(StringFieldType.class,DataType.STRING_TYPE.toString());
		subTypes.put(ComputedFieldType.class,DataType.COMPUTED_FIELD_TYPE.toString());
		subTypes.put(ReportFieldType.class,DataType.REPORT_TYPE.toString());
		subTypes.put(MediumStringFieldType.class,DataType.MEDIUM_STRING_TYPE.toString());
		subTypes.put(LargeStringFieldType.class,DataType.LARGE_STRING_TYPE.toString());
		subTypes.put(UnlimitedStringFieldType.class,DataType.UNLIMITED_STRING_TYPE.toString());
		subTypes.put(DateFieldType.class,DataType.DATE_TYPE.toString());
		subTypes.put(CurrencyFieldType.class,DataType.CURRENCY_TYPE.toString());
		subTypes.put(BooleanFieldType.class,DataType.BOOLEAN_TYPE.toString());
		subTypes.put(EnumFieldType.class,DataType.ENUM_TYPE.toString());
		subTypes.put(MultiEnumFieldType.class,DataType.MULTI_VALUE_ENUM.toString());
		subTypes.put(ReferenceFieldType.class,DataType.REFERENCE_TYPE.toString());
		subTypes.put(IdFieldType.class, DataType.ID_TYPE.toString());
		subTypes.put(EnumAnswersFieldType.class, DataType.ENUM_ANSWERS_TYPE.toString());
		subTypes.put(ClassifierFieldType.class, DataType.CLASSIFIER_TYPE.toString());

		this.setSubTypes(subTypes);
	}
}
