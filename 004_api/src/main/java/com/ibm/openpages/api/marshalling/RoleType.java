package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Contains information about a role.
 * 
 * <p>Java class for RoleType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RoleType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="roleName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="isEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isLocked" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="grcObjectType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dateCreated" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="dateChanged" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="applicationPermissions">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="applicationPermission" type="{http://grc.openpages.com/rbac/ws/model/}ApplicationPermissionType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="adminPermissions">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="adminPermission" type="{http://grc.openpages.com/rbac/ws/model/}AdminPermissionType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="objectPermissions">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="objectPermission" type="{http://grc.openpages.com/rbac/ws/model/}ObjectPermissionType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleType", propOrder = {})
public class RoleType {

	// propOrder is empty because the schema uses xs:all, so these elements may arrive in any order
	// and each appears exactly once. The required flags are not checked here: a null reference
	// field is dropped on marshal.
	@XmlElement(required = true)
	protected String roleName;
	@XmlElement(required = true)
	protected String id;
	@XmlElement(required = true)
	protected String description;
	// A primitive boolean, so it can never be absent. An instance that was never set marshals
	// false, and XML without isEnabled also unmarshals as false.
	protected boolean isEnabled;
	// Same as isEnabled: a missing or unset isLocked reads and writes as false.
	protected boolean isLocked;
	@XmlElement(required = true)
	protected String grcObjectType;
	// The schema type is xs:date, so the value is expected to hold only a date, with no time of
	// day.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateCreated;
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateChanged;
	// The three permission wrappers are required. A null wrapper drops the element entirely, while
	// a wrapper with an empty list writes an empty element, which is what the schema expects for a
	// role with no permissions.
	@XmlElement(required = true)
	protected ApplicationPermissions applicationPermissions;
	@XmlElement(required = true)
	protected AdminPermissions adminPermissions;
	@XmlElement(required = true)
	protected ObjectPermissions objectPermissions;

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
		this.roleName = value;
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
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the isEnabled property.
	 * 
	 */
	public boolean isIsEnabled() {
		return isEnabled;
	}

	/**
	 * Sets the value of the isEnabled property.
	 * 
	 */
	public void setIsEnabled(boolean value) {
		this.isEnabled = value;
	}

	/**
	 * Gets the value of the isLocked property.
	 * 
	 */
	public boolean isIsLocked() {
		return isLocked;
	}

	/**
	 * Sets the value of the isLocked property.
	 * 
	 */
	public void setIsLocked(boolean value) {
		this.isLocked = value;
	}

	/**
	 * Gets the value of the grcObjectType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGrcObjectType() {
		// grcObjectType is a plain string, and nothing here checks that it names an existing
		// object type.
		return grcObjectType;
	}

	/**
	 * Sets the value of the grcObjectType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setGrcObjectType(String value) {
		this.grcObjectType = value;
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

	/**
	 * Gets the value of the applicationPermissions property.
	 * 
	 * @return possible object is {@link ApplicationPermissions }
	 * 
	 */
	public ApplicationPermissions getApplicationPermissions() {
		// May return null. The wrapper is not created on demand the way its inner list is, so
		// callers need a null check or must set a new ApplicationPermissions first.
		return applicationPermissions;
	}

	/**
	 * Sets the value of the applicationPermissions property.
	 * 
	 * @param value allowed object is {@link ApplicationPermissions }
	 * 
	 */
	public void setApplicationPermissions(ApplicationPermissions value) {
		this.applicationPermissions = value;
	}

	/**
	 * Gets the value of the adminPermissions property.
	 * 
	 * @return possible object is {@link AdminPermissions }
	 * 
	 */
	public AdminPermissions getAdminPermissions() {
		// Same as getApplicationPermissions: null until a wrapper is set or unmarshalled.
		return adminPermissions;
	}

	/**
	 * Sets the value of the adminPermissions property.
	 * 
	 * @param value allowed object is {@link AdminPermissions }
	 * 
	 */
	public void setAdminPermissions(AdminPermissions value) {
		this.adminPermissions = value;
	}

	/**
	 * Gets the value of the objectPermissions property.
	 * 
	 * @return possible object is {@link ObjectPermissions }
	 * 
	 */
	public ObjectPermissions getObjectPermissions() {
		// Same as getApplicationPermissions: null until a wrapper is set or unmarshalled.
		return objectPermissions;
	}

	/**
	 * Sets the value of the objectPermissions property.
	 * 
	 * @param value allowed object is {@link ObjectPermissions }
	 * 
	 */
	public void setObjectPermissions(ObjectPermissions value) {
		this.objectPermissions = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="adminPermission" type="{http://grc.openpages.com/rbac/ws/model/}AdminPermissionType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "adminPermission" })
	public static class AdminPermissions {

		// Left null until first read through the getter. JAXB fills this field directly during
		// unmarshal because the class uses field access.
		protected List<AdminPermissionType> adminPermission;

		/**
		 * Gets the value of the adminPermission property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the adminPermission property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getAdminPermission().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link AdminPermissionType }
		 * 
		 * 
		 */
		public List<AdminPermissionType> getAdminPermission() {
			// Created lazily so the getter never returns null. An empty list marshals no
			// adminPermission entries but still leaves the enclosing adminPermissions element.
			if (adminPermission == null) {
				adminPermission = new ArrayList<AdminPermissionType>();
			}
			// The list is a plain ArrayList with no locking, so threads sharing this object must
			// synchronise around changes.
			return this.adminPermission;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="applicationPermission" type="{http://grc.openpages.com/rbac/ws/model/}ApplicationPermissionType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "applicationPermission" })
	public static class ApplicationPermissions {

		protected List<ApplicationPermissionType> applicationPermission;

		/**
		 * Gets the value of the applicationPermission property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the applicationPermission property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getApplicationPermission().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link ApplicationPermissionType }
		 * 
		 * 
		 */
		public List<ApplicationPermissionType> getApplicationPermission() {
			// Same lazy creation as the admin list: never null, and empty means no
			// applicationPermission entries are written.
			if (applicationPermission == null) {
				applicationPermission = new ArrayList<ApplicationPermissionType>();
			}
			return this.applicationPermission;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="objectPermission" type="{http://grc.openpages.com/rbac/ws/model/}ObjectPermissionType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "objectPermission" })
	public static class ObjectPermissions {

		protected List<ObjectPermissionType> objectPermission;

		/**
		 * Gets the value of the objectPermission property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the objectPermission property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getObjectPermission().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link ObjectPermissionType }
		 * 
		 * 
		 */
		public List<ObjectPermissionType> getObjectPermission() {
			// Same lazy creation: never null, and entries are kept in insertion order with
			// duplicates allowed.
			if (objectPermission == null) {
				objectPermission = new ArrayList<ObjectPermissionType>();
			}
			// The same list instance is returned on every call, so references held by callers stay
			// valid.
			return this.objectPermission;
		}

	}

}
