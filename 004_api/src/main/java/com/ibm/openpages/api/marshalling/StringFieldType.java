package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds value definition for a string field.
 * 
 * <p>Java class for stringFieldType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="stringFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}baseType">
 *       &lt;sequence>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stringFieldType", propOrder = { "value" })
@XmlSeeAlso({ ReportFieldType.class, UnlimitedStringFieldType.class, ClassifierFieldType.class,
		ComputedFieldType.class, MediumStringFieldType.class, LargeStringFieldType.class })
public class StringFieldType extends FieldType {

	/** String field value **/
	@XmlElement(required = true, nillable = true)
	protected String value;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		// Returns null both when no value was set and when the XML carried xsi:nil. An empty
		// string is a distinct value.
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		// Null is allowed because value is nillable. It is written as an element with
		// xsi:nil="true" rather than omitted, so the field still appears in the output.
		this.value = value;
	}

}
