package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for unitType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="unitType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="PIXEL"/>
 *     &lt;enumeration value="PERCENT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "unitType")
@XmlEnum
public enum UnitType {
	/**
	 * No units.
	 *
	 */
	NONE,
	/**
	 * Pixel units.
	 *
	 */
	PIXEL,
	/**
	 * Percent units.
	 *
	 */
	PERCENT;

	/**
	 * Get the name of the XML enum value.
	 * 
	 * @return the value representation of the enum
	 */
	public String value() {
		// The XML value is the constant name, so NONE, PIXEL and PERCENT are the literal strings
		// written.
		return name();
	}

	/**
	 * Return the current enum from the XML enum value.
	 * 
	 * @param v the value to deserialize
	 * 
	 * @return the enum corresponding to the value name
	 */
	public static UnitType fromValue(String v) {
		// Case-sensitive; an unknown value throws IllegalArgumentException and null throws
		// NullPointerException.
		return valueOf(v);
	}

}
