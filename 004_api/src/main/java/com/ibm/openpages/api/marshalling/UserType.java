package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A user resource.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserType", propOrder = {

})
public class UserType {

    // Field access binds each element straight to its field. Element names come from field names,
    // so renaming a field changes the XML. Setters are not called while unmarshalling, so logic
    // added to a setter is skipped for parsed input.
    @XmlElement(required = true)
    protected String userName;
    // The required flag only shapes the generated schema. Without a schema set on the
    // unmarshaller, a missing element just leaves the field null, and a null field is left out
    // when marshalling.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected String firstName;
    @XmlElement(required = true)
    protected String lastName;
    @XmlElement(required = true)
    protected String middleName;
    @XmlElement(required = true)
    protected String password;
    // This is declared as xs:date in the schema, not xs:dateTime.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar passwordCreationDate;
    // Primitive fields carry no required flag but can never be null. An absent element leaves 0,
    // which cannot be told apart from an explicit 0.
    protected int passwordExpiresInDays;
    // An absent element leaves false here and in the other boolean flags, the same as an explicit
    // false.
    protected boolean canChangePassword;
    // The field name sets the element name isTemporaryPassword, which is why the bean getter reads
    // isIsTemporaryPassword. The other is-prefixed flags follow the same pattern, so renaming the
    // field or the getter changes which name is used.
    protected boolean isTemporaryPassword;
    protected boolean isPasswordChangeFromAdmin;
    protected boolean isLocked;
    protected boolean isSecurityAdministrator;
    @XmlElement(required = true)
    protected String localeISOCode;
    protected boolean isHidden;
    protected boolean isDeleted;
    protected boolean isEnabled;
    protected boolean isEditable;
    // emailAddress and emailAdress are two separate elements backed by two separate fields.
    // Setting one never changes the other, and each is marshalled on its own.
    @XmlElement(required = true)
    protected String emailAddress;
    @XmlElement(required = true)
    protected String emailAdress;
    protected int adminLevel;
    // This is a wrapper object around the repeated adminPermission elements. When it is null, the
    // whole adminPermissions element is left out of the output.
    @XmlElement(required = true)
    protected AdminPermissions adminPermissions;
    // This is a wrapper around the repeated roleAssignment elements. When it is null, the whole
    // roleAssignments element is omitted.
    @XmlElement(required = true)
    protected RoleAssignments roleAssignments;
    // This is a wrapper around the repeated group elements. When it is null, the whole groups
    // element is omitted.
    @XmlElement(required = true)
    protected Groups groups;
    // @XmlList writes every name into one whitespace-separated element value. A name that contains
    // a space comes back as several entries after a round trip.
    @XmlList
    @XmlElement(required = true)
    protected List<String> availableProfileNames;
    @XmlElement(required = true)
    protected String preferredProfileName;
    @XmlElement(required = true)
    protected String displayName;

    /**
     * Gets the value of the userName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the value of the userName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstName(String value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the lastName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLastName(String value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the middleName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Sets the value of the middleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMiddleName(String value) {
        this.middleName = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the passwordCreationDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getPasswordCreationDate() {
        return passwordCreationDate;
    }

    /**
     * Sets the value of the passwordCreationDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setPasswordCreationDate(XMLGregorianCalendar value) {
        this.passwordCreationDate = value;
    }

    /**
     * Gets the value of the passwordExpiresInDays property.
     * 
     */
    public int getPasswordExpiresInDays() {
        return passwordExpiresInDays;
    }

    /**
     * Sets the value of the passwordExpiresInDays property.
     * 
     */
    public void setPasswordExpiresInDays(int value) {
        this.passwordExpiresInDays = value;
    }

    /**
     * Gets the value of the canChangePassword property.
     * 
     */
    public boolean isCanChangePassword() {
        return canChangePassword;
    }

    /**
     * Sets the value of the canChangePassword property.
     * 
     */
    public void setCanChangePassword(boolean value) {
        this.canChangePassword = value;
    }

    /**
     * Gets the value of the isTemporaryPassword property.
     * 
     */
    public boolean isIsTemporaryPassword() {
        return isTemporaryPassword;
    }

    /**
     * Sets the value of the isTemporaryPassword property.
     * 
     */
    public void setIsTemporaryPassword(boolean value) {
        this.isTemporaryPassword = value;
    }

    /**
     * Gets the value of the isPasswordChangeFromAdmin property.
     * 
     */
    public boolean isIsPasswordChangeFromAdmin() {
        return isPasswordChangeFromAdmin;
    }

    /**
     * Sets the value of the isPasswordChangeFromAdmin property.
     * 
     */
    public void setIsPasswordChangeFromAdmin(boolean value) {
        this.isPasswordChangeFromAdmin = value;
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
     * Gets the value of the isSecurityAdministrator property.
     * 
     */
    public boolean isIsSecurityAdministrator() {
        return isSecurityAdministrator;
    }

    /**
     * Sets the value of the isSecurityAdministrator property.
     * 
     */
    public void setIsSecurityAdministrator(boolean value) {
        this.isSecurityAdministrator = value;
    }

    /**
     * Gets the value of the localeISOCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocaleISOCode() {
        return localeISOCode;
    }

    /**
     * Sets the value of the localeISOCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocaleISOCode(String value) {
        this.localeISOCode = value;
    }

    /**
     * Gets the value of the isHidden property.
     * 
     */
    public boolean isIsHidden() {
        return isHidden;
    }

    /**
     * Sets the value of the isHidden property.
     * 
     */
    public void setIsHidden(boolean value) {
        this.isHidden = value;
    }

    /**
     * Gets the value of the isDeleted property.
     * 
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    /**
     * Sets the value of the isDeleted property.
     * 
     */
    public void setIsDeleted(boolean value) {
        this.isDeleted = value;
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
     * Gets the value of the isEditable property.
     * 
     */
    public boolean isIsEditable() {
        return isEditable;
    }

    /**
     * Sets the value of the isEditable property.
     * 
     */
    public void setIsEditable(boolean value) {
        this.isEditable = value;
    }

    /**
     * Gets the value of the emailAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Sets the value of the emailAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

    /**
     * Gets the value of the emailAdress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmailAdress() {
        return emailAdress;
    }

    /**
     * Sets the value of the emailAdress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmailAdress(String value) {
        this.emailAdress = value;
    }

    /**
     * Gets the value of the adminLevel property.
     * 
     */
    public int getAdminLevel() {
        return adminLevel;
    }

    /**
     * Sets the value of the adminLevel property.
     * 
     */
    public void setAdminLevel(int value) {
        this.adminLevel = value;
    }

    /**
     * Gets the value of the adminPermissions property.
     * 
     * @return
     *     possible object is
     *     {@link AdminPermissions }
     *     
     */
    public AdminPermissions getAdminPermissions() {
        return adminPermissions;
    }

    /**
     * Sets the value of the adminPermissions property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdminPermissions }
     *     
     */
    public void setAdminPermissions(AdminPermissions value) {
        this.adminPermissions = value;
    }

    /**
     * Gets the value of the roleAssignments property.
     * 
     * @return
     *     possible object is
     *     {@link RoleAssignments }
     *     
     */
    public RoleAssignments getRoleAssignments() {
        return roleAssignments;
    }

    /**
     * Sets the value of the roleAssignments property.
     * 
     * @param value
     *     allowed object is
     *     {@link RoleAssignments }
     *     
     */
    public void setRoleAssignments(RoleAssignments value) {
        this.roleAssignments = value;
    }

    /**
     * Gets the value of the groups property.
     * 
     * @return
     *     possible object is
     *     {@link Groups }
     *     
     */
    public Groups getGroups() {
        return groups;
    }

    /**
     * Sets the value of the groups property.
     * 
     * @param value
     *     allowed object is
     *     {@link Groups }
     *     
     */
    public void setGroups(Groups value) {
        this.groups = value;
    }

    /**
     * Gets the value of the availableProfileNames property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the availableProfileNames property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAvailableProfileNames().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAvailableProfileNames() {
        // The list is created on first access, so callers never get null, even for input that
        // lacked this element.
        if (availableProfileNames == null) {
            availableProfileNames = new ArrayList<String>();
        }
        // This is the live list, not a copy. Whatever is added or removed through it is exactly
        // what gets marshalled.
        return this.availableProfileNames;
    }

    /**
     * Gets the value of the preferredProfileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPreferredProfileName() {
        return preferredProfileName;
    }

    /**
     * Sets the value of the preferredProfileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPreferredProfileName(String value) {
        this.preferredProfileName = value;
    }

    /**
     * Gets the value of the displayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://ibm.com/openpages/v1}adminPermission" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "adminPermission"
    })
    public static class AdminPermissions {

        // The field name gives the element name adminPermission, in the package namespace. An
        // empty or null list writes no entries, leaving only the enclosing adminPermissions
        // element when this wrapper is set on the user.
        protected List<AdminPermissionType> adminPermission;

        /**
         * Gets the value of the adminPermission property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the adminPermission property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAdminPermission().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AdminPermissionType }
         * 
         * 
         */
        public List<AdminPermissionType> getAdminPermission() {
            // The list is created lazily, so a wrapper unmarshalled with no entries still returns
            // an empty list rather than null.
            if (adminPermission == null) {
                adminPermission = new ArrayList<AdminPermissionType>();
            }
            // This returns the live list, so changes made through it are what gets marshalled.
            return this.adminPermission;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://ibm.com/openpages/v1}group" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "group"
    })
    public static class Groups {

        // Each entry marshals as a repeated group element. An empty or null list writes none.
        protected List<GroupType> group;

        /**
         * Gets the value of the group property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the group property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getGroup().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link GroupType }
         * 
         * 
         */
        public List<GroupType> getGroup() {
            // The list is created on first access, so callers never get null, even after parsing a
            // groups element with no children.
            if (group == null) {
                group = new ArrayList<GroupType>();
            }
            // This returns the live list, so changes made through it are what gets marshalled.
            return this.group;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://ibm.com/openpages/v1}roleAssignment" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "roleAssignment"
    })
    public static class RoleAssignments {

        // Each entry marshals as a repeated roleAssignment element. An empty or null list writes
        // none.
        protected List<RoleAssignmentType> roleAssignment;

        /**
         * Gets the value of the roleAssignment property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the roleAssignment property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRoleAssignment().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link RoleAssignmentType }
         * 
         * 
         */
        public List<RoleAssignmentType> getRoleAssignment() {
            // The list is created on first access, so callers never get null, even after parsing a
            // roleAssignments element with no children.
            if (roleAssignment == null) {
                roleAssignment = new ArrayList<RoleAssignmentType>();
            }
            // This returns the live list, so changes made through it are what gets marshalled.
            return this.roleAssignment;
        }

    }

}
