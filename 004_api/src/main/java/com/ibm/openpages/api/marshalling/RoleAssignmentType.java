package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Contains information about a role assignment to a user.
 * 
 * <p>Java class for RoleAssignmentType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RoleAssignmentType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="roleName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectTypeName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="folder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="securityPrincipal" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dateCreated" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="dateChanged" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleAssignmentType", propOrder = {})
public class RoleAssignmentType {

	// propOrder is empty because the schema uses xs:all, so the elements may come in any order and
	// each appears exactly once. All are required, but a null field is silently omitted on marshal
	// rather than rejected.
	@XmlElement(required = true)
	protected String roleName;
	// objectTypeName and objectType are separate required elements, and nothing here keeps them
	// consistent with each other.
	@XmlElement(required = true)
	protected String objectTypeName;
	@XmlElement(required = true)
	protected String id;
	// role is a separate element from roleName, and nothing here keeps the two in step.
	@XmlElement(required = true)
	protected String role;
	@XmlElement(required = true)
	protected String folder;
	@XmlElement(required = true)
	protected String objectType;
	@XmlElement(required = true)
	protected String securityPrincipal;
	// The schema type is xs:date, so the value is expected to carry a date without a time of day.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateCreated;
	// dateChanged follows the same date-only rule, and nothing here checks that it is not earlier
	// than dateCreated.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateChanged;

	/**
	 * Gets the value of the roleName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * Sets the value of the roleName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRoleName(String value) {
		// Accepts null without complaint, and the required roleName element is then omitted when
		// marshalled.
		this.roleName = value;
	}

	/**
	 * Gets the value of the objectTypeName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectTypeName() {
		return objectTypeName;
	}

	/**
	 * Sets the value of the objectTypeName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setObjectTypeName(String value) {
		this.objectTypeName = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the role property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRole() {
		return role;
	}

	/**
	 * Sets the value of the role property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRole(String value) {
		this.role = value;
	}

	/**
	 * Gets the value of the folder property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFolder() {
		return folder;
	}

	/**
	 * Sets the value of the folder property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFolder(String value) {
		this.folder = value;
	}

	/**
	 * Gets the value of the objectType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectType() {
		return objectType;
	}

	/**
	 * Sets the value of the objectType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setObjectType(String value) {
		this.objectType = value;
	}

	/**
	 * Gets the value of the securityPrincipal property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSecurityPrincipal() {
		return securityPrincipal;
	}

	/**
	 * Sets the value of the securityPrincipal property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSecurityPrincipal(String value) {
		this.securityPrincipal = value;
	}

	/**
	 * Gets the value of the dateCreated property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateCreated() {
		return dateCreated;
	}

	/**
	 * Sets the value of the dateCreated property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateCreated(XMLGregorianCalendar value) {
		// Stores the caller's mutable calendar object rather than a copy, so later edits to it
		// change this assignment.
		this.dateCreated = value;
	}

	/**
	 * Gets the value of the dateChanged property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateChanged() {
		return dateChanged;
	}

	/**
	 * Sets the value of the dateChanged property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateChanged(XMLGregorianCalendar value) {
		this.dateChanged = value;
	}

}
