package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The user selection profile display options.
 * 
 * <p>Java class for userSelectionType complex type
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="userSelectionType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://ibm.com/openpages/v1}profileDisplayType">
 *       &lt;sequence>
 *         &lt;element name="startingGroupId" type="{http://ibm.com/openpages/v1}sqlextId" default="1"/>
 *         &lt;element name="includeSubGroups" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="includeDisabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="minimalAccess" type="{http://www.w3.org/2001/XMLSchema}int" default="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userSelectionType", propOrder = { "startingGroupId", "includeSubGroups", "includeDisabled",
		"minimalAccess" })
public class UserSelectionType extends ProfileDisplayType {

	// The schema defaults exist only in these annotations; no field initializer applies them. A
	// new instance built in code therefore has a null startingGroupId, not "1".
	@XmlElement(required = true, defaultValue = "1")
	protected String startingGroupId;
	// In code a new instance starts false, the opposite of the schema default "true", so set this
	// explicitly when building objects by hand.
	@XmlElement(defaultValue = "true")
	protected boolean includeSubGroups;
	@XmlElement(defaultValue = "false")
	protected boolean includeDisabled;
	// Starts at 0, the same as the schema default, and no range is checked.
	@XmlElement(defaultValue = "0")
	protected int minimalAccess;

	/**
	 * Gets the value of the startingGroupId property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getStartingGroupId() {
		return startingGroupId;
	}

	/**
	 * Sets the value of the startingGroupId property.
	 * 
	 * @param value allowed object is
	 *              {@link String }
	 * 
	 */
	public void setStartingGroupId(String value) {
		this.startingGroupId = value;
	}

	/**
	 * Gets the value of the includeSubGroups property.
	 * 
	 */
	public boolean isIncludeSubGroups() {
		return includeSubGroups;
	}

	/**
	 * Sets the value of the includeSubGroups property.
	 * 
	 */
	public void setIncludeSubGroups(boolean value) {
		this.includeSubGroups = value;
	}

	/**
	 * Gets the value of the includeDisabled property.
	 * 
	 */
	public boolean isIncludeDisabled() {
		return includeDisabled;
	}

	/**
	 * Sets the value of the includeDisabled property.
	 * 
	 */
	public void setIncludeDisabled(boolean value) {
		this.includeDisabled = value;
	}

	/**
	 * Gets the value of the minimalAccess property.
	 * 
	 */
	public int getMinimalAccess() {
		return minimalAccess;
	}

	/**
	 * Sets the value of the minimalAccess property.
	 * 
	 */
	public void setMinimalAccess(int value) {
		this.minimalAccess = value;
	}

}
