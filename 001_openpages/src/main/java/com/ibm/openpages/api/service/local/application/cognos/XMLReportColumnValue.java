/*
 * Holds one column value from a Cognos XML report output: the column name, its XML Schema type
 * name, the raw text, and a Java object parsed from that text. Parsing happens once, in the
 * constructor. A parse failure is wrapped in OpenPagesException naming the column and type, so a
 * bad value fails when the object is built, not when it is read. getValue returns the parsed
 * object, while toString returns the unparsed text.
 */
package com.ibm.openpages.api.service.local.application.cognos;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.ICognosReportColumnValue;

import java.net.URI;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

public class XMLReportColumnValue implements ICognosReportColumnValue {
	private String columnName;
	private String dataType;
	private String rawText;
	/**
	 * Null when the text was null or empty, whatever the declared type.
	 */
	private Object nativeObject;

	public XMLReportColumnValue(String name, String dataType, String textValue) {
		this.columnName=name;
		this.dataType=dataType;
		this.rawText=textValue;
		try {
			this.nativeObject=convertToObject(textValue,dataType);
		} catch(Exception e) {
			throw new OpenPagesException ("Error reading value from column "
					+ name + " of type " + dataType + " in report output.",e);
		}
	}

	private Object convertToObject(String textValue, String dataType) {
		Object convertedObject = null;
		// Empty text short-circuits before any parsing, so an empty xs:int cell gives a null value
		// instead of a number format error.
		if (textValue==null || "".equals(textValue)) return convertedObject;
		if ("xs:boolean".equals(dataType)) {
			convertedObject = DatatypeConverter.parseBoolean(textValue);
		} else if ("xs:byte".equals(dataType)) {
			convertedObject = DatatypeConverter.parseByte(textValue);
		} else if ("xs:short".equals(dataType)
				|| "xs:unsignedByte".equals(dataType) ) {
			convertedObject = DatatypeConverter.parseShort(textValue);
		} else if ("xs:int".equals(dataType)
				|| "xs:unsignedShort".equals(dataType) ) {
			convertedObject = DatatypeConverter.parseInt(textValue);
		} else if ("xs:long".equals(dataType)
				|| "xs:unsignedInt".equals(dataType) ) {
			convertedObject = DatatypeConverter.parseLong(textValue);
		} else if ("xs:float".equals(dataType)) {
			convertedObject = DatatypeConverter.parseFloat(textValue);
		} else if ("xs:double".equals(dataType)) {
			convertedObject = DatatypeConverter.parseDouble(textValue);
		} else if ("xs:integer".equals(dataType)
				|| "xs:negativeInteger".equals(dataType)
				|| "xs:nonNegativeInteger".equals(dataType)
				|| "xs:positiveInteger".equals(dataType)
				|| "xs:nonPositiveInteger".equals(dataType)
				|| "xs:unsignedLong".equals(dataType) ) {
			// Unbounded integer types, and xs:unsignedLong whose maximum of 2^64-1 overflows long,
			// are parsed to BigInteger.
			convertedObject = DatatypeConverter.parseInteger(textValue);
		} else if ("xs:decimal".equals(dataType)) {
			// xs:decimal becomes a BigDecimal, so no precision is lost.
			convertedObject = DatatypeConverter.parseDecimal(textValue);
		} else if ("xs:string".equals(dataType)
				|| "xs:duration".equals(dataType)
				|| "xs:gYearMonth".equals(dataType)
				|| "xs:gYear".equals(dataType)
				|| "xs:gMonthDay".equals(dataType)
				|| "xs:gDay".equals(dataType)
				|| "xs:gMonth".equals(dataType)
				|| "xs:NOTATION".equals(dataType)
				|| "xs:token".equals(dataType)
				|| "xs:normalizedString".equals(dataType)
				|| "xs:language".equals(dataType)
				|| "xs:Name".equals(dataType)
				|| "xs:NMTOKEN".equals(dataType)
				|| "xs:NCName".equals(dataType)
				|| "xs:ID".equals(dataType)
				|| "xs:IDREF".equals(dataType)
				|| "xs:ENTITY".equals(dataType)) {
			// These types keep their text as a String with no further typing.
			convertedObject = DatatypeConverter.parseAnySimpleType(textValue);
		} else if ("xs:dateTime".equals(dataType)) {
			// The date and time types are parsed to Calendar objects.
			convertedObject = DatatypeConverter.parseDateTime(textValue);
		} else if ("xs:time".equals(dataType)) {
			convertedObject = DatatypeConverter.parseTime(textValue);
		} else if ("xs:date".equals(dataType)) {
			convertedObject = DatatypeConverter.parseDate(textValue);
		} else if ("xs:base64Binary".equals(dataType)) {
			// The two binary encodings both decode to a byte array.
			convertedObject = DatatypeConverter.parseBase64Binary(textValue);
		} else if ("xs:hexBinary".equals(dataType)) {
			convertedObject = DatatypeConverter.parseHexBinary(textValue);
		} else if ("xs:anyURI".equals(dataType)) {
			// URI.create throws IllegalArgumentException on malformed text, and the constructor
			// wraps that as a column read error.
			convertedObject = URI.create(DatatypeConverter.parseAnySimpleType(textValue));
		} else if ("xs:NMTOKENS".equals(dataType)
				|| "xs:IDREFS".equals(dataType)
				|| "xs:ENTITIES".equals(dataType))  {
			String parsedValue = DatatypeConverter.parseAnySimpleType(textValue);
			// List types split on single whitespace characters: "a b" gives ["a", "b"], but "a  b"
			// gives ["a", "", "b"] because the two spaces leave an empty entry between them.
			convertedObject = parsedValue.split("\\s");
		} else if ("xs:QName".equals(dataType))  {
			// The type comparison is case-sensitive, so only the exact text "xs:QName" reaches
			// this branch.
			convertedObject = QName.valueOf(textValue);
		} else {
			// Any other type name, including unprefixed or unknown ones, falls back to the plain
			// string value.
			convertedObject = DatatypeConverter.parseAnySimpleType(textValue);
		}
		return convertedObject;
	}

	/**
	 * Get the name of the column from the XML report.
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Get the data type of the column from the XML report.
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Get the parsed value from the report for this column.
	 * @return the parsed value
	 */
	public Object getValue() {
		return nativeObject;
	}

	/**
	 * Overridden to show the raw value which is useful for debugging.
	 * @return a string representation of this object
	 */
	@Override
	public String toString() {
		return rawText;
	}

}
