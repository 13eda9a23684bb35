package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds value definition for a float field.
 * 
 * <p>Java class for floatFieldType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="floatFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}FieldType">
 *       &lt;sequence>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}double" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "floatFieldType", propOrder = { "value" })
public class FloatFieldType extends FieldType {

	@XmlElement(required = true, nillable = true)
	protected Double value;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value allowed object is {@link Double }
	 * 
	 */
	public void setValue(Double value) {
		this.value = value;
	}

}
