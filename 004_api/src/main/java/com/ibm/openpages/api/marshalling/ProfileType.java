package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A profile: the named set of object views that users are given.
 * 
 * 
 * <p>
 * Java class for ProfileType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ProfileType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="isDefault" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isDeleted" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="isFallback" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileType", propOrder =
{ "id",
   "name",
   "description",
   "isDefault",
   "isDeleted",
   "isFallback",
   "isEnabled" })
public class ProfileType {

   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String name;
   protected String description;
   protected boolean isDefault;
   protected Boolean isDeleted;
   protected boolean isFallback;
   protected boolean isEnabled;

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
    *        allowed object is {@link String }
    * 
    */
   public void setId(String value) {
      this.id = value;
   }

   /**
    * Gets the value of the name property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the value of the name property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setName(String value) {
      this.name = value;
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
    *        allowed object is {@link String }
    * 
    */
   public void setDescription(String value) {
      this.description = value;
   }

   /**
    * Gets the value of the isDefault property.
    */
   public boolean isIsDefault() {
      return isDefault;
   }

   /**
    * Sets the value of the isDefault property.
    */
   public void setIsDefault(boolean value) {
      this.isDefault = value;
   }

   /**
    * Gets the value of the isDeleted property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public Boolean isIsDeleted() {
      return isDeleted;
   }

   /**
    * Sets the value of the isDeleted property.
    * 
    * @param value
    *        allowed object is {@link Boolean }
    * 
    */
   public void setIsDeleted(Boolean value) {
      this.isDeleted = value;
   }

   /**
    * Gets the value of the isFallback property.
    */
   public boolean isIsFallback() {
      return isFallback;
   }

   /**
    * Sets the value of the isFallback property.
    */
   public void setIsFallback(boolean value) {
      this.isFallback = value;
   }

   /**
    * Gets the value of the isEnabled property.
    */
   public boolean isIsEnabled() {
      return isEnabled;
   }

   /**
    * Sets the value of the isEnabled property.
    */
   public void setIsEnabled(boolean value) {
      this.isEnabled = value;
   }

}
