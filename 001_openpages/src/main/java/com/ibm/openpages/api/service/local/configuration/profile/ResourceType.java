package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for resourceType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="resourceType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="REPORT"/>
 *     &lt;enumeration value="INLINE_REPORT"/>
 *     &lt;enumeration value="HOME_PAGE_TAB_REPORT"/>
 *     &lt;enumeration value="DEFAULT_HOME_PAGE_TAB"/>
 *     &lt;enumeration value="BPM_PROCESS_PORTAL_TAB"/>
 *     &lt;enumeration value="TILES_HOME_PAGE_TAB"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "resourceType")
@XmlEnum
public enum ResourceType {
	/**
	 * A resource that points to a report.
	 *
	 */
	REPORT,
	/**
	 * A resource used to display reports inline.
	 *
	 */
	INLINE_REPORT,
	/**
	 * A resource used to display home page tab reports.
	 *
	 */
	HOME_PAGE_TAB_REPORT,
	/**
	 * A resource used to display the default home page tab.
	 *
	 */
	DEFAULT_HOME_PAGE_TAB,
	/**
	 * A resource used to display BPM process portal.
	 *
	 */
	BPM_PROCESS_PORTAL_TAB,
	/**
	 * A resource used to display home page tiles.
	 *
	 */
	TILES_HOME_PAGE_TAB;

	/**
	 * Get the name of the XML enum value.
	 * 
	 * @return the value representation of the enum
	 */
	public String value() {
		// The XML form is the constant name itself, so renaming a constant changes what is written
		// and what older documents must contain.
		return name();
	}

	/**
	 * Return the current enum from the XML enum value.
	 * 
	 * @param v the value to deserialize
	 * 
	 * @return the enum corresponding to the value name
	 */
	public static ResourceType fromValue(String v) {
		// Matching is exact and case-sensitive; an unknown string throws IllegalArgumentException
		// and null throws NullPointerException instead of returning null.
		return valueOf(v);
	}

}
