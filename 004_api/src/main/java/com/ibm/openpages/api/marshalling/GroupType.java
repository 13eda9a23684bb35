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
 * Field access binds the fields directly, so accessor logic is skipped by JAXB. propOrder names
 * every field declared here. Adding, renaming or removing a field needs the same change in
 * propOrder, or context creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupType", propOrder = { "groupName", "id", "description", "parentId", "passwordCreationDate", "isLocked", "isHidden", "isDeleted",
        "isEnabled", "isEditable", "hasMembers", "emailAddress", "emailAdress", "adminLevel", "applicationPermissions", "adminPermissions", "roleAssignments" })
public class GroupType extends com.ibm.openpages.api.hateoas.TypeSupport {

    @XmlElement(required = true)
    protected String groupName;
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String description;
    // A null parentId is written as an element with xsi:nil rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String parentId;
    // Bound as schema type date, not dateTime as in ExchangeRateType. Marked required, but it can
    // still be null after unmarshal.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar passwordCreationDate;
    // These six flags are primitives. Each reads as false when its element is absent and is always
    // written, so a missing flag and false look the same.
    protected boolean isLocked;
    protected boolean isHidden;
    protected boolean isDeleted;
    protected boolean isEnabled;
    protected boolean isEditable;
    protected boolean hasMembers;
    // emailAddress and emailAdress are two distinct elements, each listed in propOrder. Setting
    // one leaves the other untouched, so a caller must set whichever element the receiver reads.
    @XmlElement(required = true)
    protected String emailAddress;
    // Also required, and written as its own element next to emailAddress.
    @XmlElement(required = true)
    protected String emailAdress;
    // Primitive int, so an absent adminLevel reads as 0 and is always written.
    protected int adminLevel;
    // The three wrappers may be null after unmarshal. Check the wrapper before calling its list
    // getter.
    @XmlElement(required = true)
    protected GroupType.ApplicationPermissions applicationPermissions;
    @XmlElement(required = true)
    protected GroupType.AdminPermissions adminPermissions;
    @XmlElement(required = true)
    protected GroupType.RoleAssignments roleAssignments;

    /**
     * Gets the value of the groupName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Sets the value of the groupName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGroupName(String value) {
        groupName = value;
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
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        id = value;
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
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        description = value;
    }

    /**
     * Gets the value of the parentId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * Sets the value of the parentId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParentId(String value) {
        parentId = value;
    }

    /**
     * Gets the value of the passwordCreationDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getPasswordCreationDate() {
        return passwordCreationDate;
    }

    /**
     * Sets the value of the passwordCreationDate property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setPasswordCreationDate(XMLGregorianCalendar value) {
        passwordCreationDate = value;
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
        isLocked = value;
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
        isHidden = value;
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
        isDeleted = value;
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
        isEnabled = value;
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
        isEditable = value;
    }

    /**
     * Gets the value of the hasMembers property.
     * 
     */
    public boolean isHasMembers() {
        return hasMembers;
    }

    /**
     * Sets the value of the hasMembers property.
     * 
     */
    public void setHasMembers(boolean value) {
        hasMembers = value;
    }

    /**
     * Gets the value of the emailAddress property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Sets the value of the emailAddress property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEmailAddress(String value) {
        emailAddress = value;
    }

    /**
     * Gets the value of the emailAdress property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEmailAdress() {
        return emailAdress;
    }

    /**
     * Sets the value of the emailAdress property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEmailAdress(String value) {
        emailAdress = value;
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
        adminLevel = value;
    }

    /**
     * Gets the value of the applicationPermissions property.
     * 
     * @return possible object is {@link GroupType.ApplicationPermissions }
     * 
     */
    public GroupType.ApplicationPermissions getApplicationPermissions() {
        return applicationPermissions;
    }

    /**
     * Sets the value of the applicationPermissions property.
     * 
     * @param value
     *            allowed object is {@link GroupType.ApplicationPermissions }
     * 
     */
    public void setApplicationPermissions(GroupType.ApplicationPermissions value) {
        applicationPermissions = value;
    }

    /**
     * Gets the value of the adminPermissions property.
     * 
     * @return possible object is {@link GroupType.AdminPermissions }
     * 
     */
    public GroupType.AdminPermissions getAdminPermissions() {
        return adminPermissions;
    }

    /**
     * Sets the value of the adminPermissions property.
     * 
     * @param value
     *            allowed object is {@link GroupType.AdminPermissions }
     * 
     */
    public void setAdminPermissions(GroupType.AdminPermissions value) {
        adminPermissions = value;
    }

    /**
     * Gets the value of the roleAssignments property.
     * 
     * @return possible object is {@link GroupType.RoleAssignments }
     * 
     */
    public GroupType.RoleAssignments getRoleAssignments() {
        return roleAssignments;
    }

    /**
     * Sets the value of the roleAssignments property.
     * 
     * @param value
     *            allowed object is {@link GroupType.RoleAssignments }
     * 
     */
    public void setRoleAssignments(GroupType.RoleAssignments value) {
        roleAssignments = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "adminPermission" })
    public static class AdminPermissions {

        // Filled by JAXB through the field and stays null until read or requested.
        protected List<AdminPermissionType> adminPermission;

        /**
         * Gets the value of the adminPermission property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the adminPermission property.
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
            // Lazily created, so callers never get null. An empty list writes no adminPermission
            // elements.
            if (adminPermission == null) {
                adminPermission = new ArrayList<AdminPermissionType>();
            }
            return this.adminPermission;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "applicationPermission" })
    public static class ApplicationPermissions {

        // Filled by JAXB through the field and stays null until read or requested.
        protected List<ApplicationPermissionType> applicationPermission;

        /**
         * Gets the value of the applicationPermission property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the applicationPermission property.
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
            // Lazily created. An empty list writes no applicationPermission elements.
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "roleAssignment" })
    public static class RoleAssignments {

        // Filled by JAXB through the field and stays null until read or requested.
        protected List<RoleAssignmentType> roleAssignment;

        /**
         * Gets the value of the roleAssignment property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the roleAssignment property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getRoleAssignment().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link RoleAssignmentType }
         * 
         * 
         */
        public List<RoleAssignmentType> getRoleAssignment() {
            // Lazily created. An empty list writes no roleAssignment elements.
            if (roleAssignment == null) {
                roleAssignment = new ArrayList<RoleAssignmentType>();
            }
            return this.roleAssignment;
        }

    }

}
