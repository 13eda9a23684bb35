package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of the permissions associated with the groups. Ex:
 * 
 * &lt;permissions&gt; &lt;id&gt;12&lt;/id&gt; &lt;groupId&gt;1234&lt;/groupId&gt;
 * &lt;groupName&gt;1234&lt;/groupName&gt; &lt;canModify&gt;false&lt;/canModify&gt;
 * &lt;/permissions&gt;
 * 
 * 
 * <p>
 * Java class for AdminPermissionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="AdminPermissionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="groupId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="groupName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="canLock" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canUnLock" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canResetPassword" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canAssignRole" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canRevokeRole" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canBrowse" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canCreate" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canModify" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canRemove" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canEnable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canDisable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canAddGroup" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canRemoveGroup" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canManage" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdminPermissionType", propOrder =
{
})
public class AdminPermissionType {

   // The empty propOrder matches the schema's all group, so these elements may come in any order.
   // id, groupId and groupName are the only object fields, and they stay null until set or read.
   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String groupId;
   @XmlElement(required = true)
   protected String groupName;
   // Each permission flag is a primitive boolean. An element missing from the input leaves it
   // false, and the flag is always written on output. A flag can be granted or denied but never
   // unknown.
   protected boolean canLock;
   // Keeps the capital L of its schema element name. With field access the field name is the
   // element name, so renaming it changes the XML.
   protected boolean canUnLock;
   protected boolean canResetPassword;
   protected boolean canAssignRole;
   protected boolean canRevokeRole;
   protected boolean canBrowse;
   protected boolean canCreate;
   protected boolean canModify;
   protected boolean canRemove;
   protected boolean canEnable;
   protected boolean canDisable;
   protected boolean canAddGroup;
   protected boolean canRemoveGroup;
   // Each flag is set on its own. No flag in this class grants or implies another; for example,
   // canLock does not set canUnLock.
   protected boolean canManage;

   /**
    * Gets the value of the id property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getId() {
      // May return null, since setId accepts null and nothing here checks the required element
      // before marshalling.
      return id;
   }

   /**
    * Sets the value of the id property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setId(String value) {
      this.id = value;
   }

   /**
    * Gets the value of the groupId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getGroupId() {
      return groupId;
   }

   /**
    * Sets the value of the groupId property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setGroupId(String value) {
      this.groupId = value;
   }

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
    *        allowed object is {@link String }
    * 
    */
   public void setGroupName(String value) {
      this.groupName = value;
   }

   /**
    * Gets the value of the canLock property.
    * 
    */
   public boolean isCanLock() {
      // Boolean getters use the is prefix, so each flag reads as isCanX.
      return canLock;
   }

   /**
    * Sets the value of the canLock property.
    * 
    */
   public void setCanLock(boolean value) {
      // Changes only this object. Nothing here checks the value against the group or against other
      // flags.
      this.canLock = value;
   }

   /**
    * Gets the value of the canUnLock property.
    * 
    */
   public boolean isCanUnLock() {
      return canUnLock;
   }

   /**
    * Sets the value of the canUnLock property.
    * 
    */
   public void setCanUnLock(boolean value) {
      this.canUnLock = value;
   }

   /**
    * Gets the value of the canResetPassword property.
    * 
    */
   public boolean isCanResetPassword() {
      return canResetPassword;
   }

   /**
    * Sets the value of the canResetPassword property.
    * 
    */
   public void setCanResetPassword(boolean value) {
      this.canResetPassword = value;
   }

   /**
    * Gets the value of the canAssignRole property.
    * 
    */
   public boolean isCanAssignRole() {
      return canAssignRole;
   }

   /**
    * Sets the value of the canAssignRole property.
    * 
    */
   public void setCanAssignRole(boolean value) {
      this.canAssignRole = value;
   }

   /**
    * Gets the value of the canRevokeRole property.
    * 
    */
   public boolean isCanRevokeRole() {
      return canRevokeRole;
   }

   /**
    * Sets the value of the canRevokeRole property.
    * 
    */
   public void setCanRevokeRole(boolean value) {
      this.canRevokeRole = value;
   }

   /**
    * Gets the value of the canBrowse property.
    * 
    */
   public boolean isCanBrowse() {
      return canBrowse;
   }

   /**
    * Sets the value of the canBrowse property.
    * 
    */
   public void setCanBrowse(boolean value) {
      this.canBrowse = value;
   }

   /**
    * Gets the value of the canCreate property.
    * 
    */
   public boolean isCanCreate() {
      return canCreate;
   }

   /**
    * Sets the value of the canCreate property.
    * 
    */
   public void setCanCreate(boolean value) {
      this.canCreate = value;
   }

   /**
    * Gets the value of the canModify property.
    * 
    */
   public boolean isCanModify() {
      return canModify;
   }

   /**
    * Sets the value of the canModify property.
    * 
    */
   public void setCanModify(boolean value) {
      this.canModify = value;
   }

   /**
    * Gets the value of the canRemove property.
    * 
    */
   public boolean isCanRemove() {
      return canRemove;
   }

   /**
    * Sets the value of the canRemove property.
    * 
    */
   public void setCanRemove(boolean value) {
      this.canRemove = value;
   }

   /**
    * Gets the value of the canEnable property.
    * 
    */
   public boolean isCanEnable() {
      return canEnable;
   }

   /**
    * Sets the value of the canEnable property.
    * 
    */
   public void setCanEnable(boolean value) {
      this.canEnable = value;
   }

   /**
    * Gets the value of the canDisable property.
    * 
    */
   public boolean isCanDisable() {
      return canDisable;
   }

   /**
    * Sets the value of the canDisable property.
    * 
    */
   public void setCanDisable(boolean value) {
      this.canDisable = value;
   }

   /**
    * Gets the value of the canAddGroup property.
    * 
    */
   public boolean isCanAddGroup() {
      return canAddGroup;
   }

   /**
    * Sets the value of the canAddGroup property.
    * 
    */
   public void setCanAddGroup(boolean value) {
      this.canAddGroup = value;
   }

   /**
    * Gets the value of the canRemoveGroup property.
    * 
    */
   public boolean isCanRemoveGroup() {
      return canRemoveGroup;
   }

   /**
    * Sets the value of the canRemoveGroup property.
    * 
    */
   public void setCanRemoveGroup(boolean value) {
      this.canRemoveGroup = value;
   }

   /**
    * Gets the value of the canManage property.
    * 
    */
   public boolean isCanManage() {
      return canManage;
   }

   /**
    * Sets the value of the canManage property.
    * 
    */
   public void setCanManage(boolean value) {
      this.canManage = value;
   }

}
