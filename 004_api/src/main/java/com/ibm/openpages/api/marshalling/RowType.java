package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains information about a row in a list. A row allows transmission of field values according to mapped fields it implements.
 * 
 * <p>Java class for rowType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="rowType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="fields" type="{http://www.openpages.com}fieldsType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rowType", propOrder = { "fields" })
public class RowType {

	/** Contains field definitions for this row **/
	@XmlElement(required = true)
	protected FieldsType fields;

	/**
	 * Gets the value of the fields property.
	 * 
	 * @return possible object is {@link FieldsType }
	 * 
	 */
	public FieldsType getFields() {
		// May be null if fields was never set. Because it is required, marshalling a row without
		// it omits the element and the row then fails schema validation.
		return fields;
	}

	/**
	 * Sets the value of the fields property.
	 * 
	 * @param value allowed object is {@link FieldsType }
	 * 
	 */
	public void setFields(FieldsType value) {
		// Stores the given FieldsType itself, so later changes to it show up in this row.
		this.fields = value;
	}

}
