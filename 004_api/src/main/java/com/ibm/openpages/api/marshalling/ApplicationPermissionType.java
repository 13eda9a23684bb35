package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An application permission that a group, role or user holds.
 * 
 * 
 * <p>
 * Java class for ApplicationPermissionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ApplicationPermissionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="fullName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationPermissionType", propOrder =
{ "id",
   "name",
   "fullName",
   "description" })
public class ApplicationPermissionType {

   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String name;
   protected String fullName;
   protected String description;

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
    * Gets the value of the fullName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getFullName() {
      return fullName;
   }

   /**
    * Sets the value of the fullName property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setFullName(String value) {
      this.fullName = value;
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

}
