package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The audit log information for a field: one change of its value.
 * 
 * 
 * <p>
 * Java class for FieldAuditLogType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="FieldAuditLogType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="modifiedBy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="modifiedDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="oldValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="newValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldAuditLogType", propOrder =
{ "id",
   "name",
   "modifiedBy",
   "modifiedDate",
   "oldValue",
   "newValue" })
public class FieldAuditLogType {

   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String name;
   protected String modifiedBy;
   @XmlSchemaType(name = "dateTime")
   protected XMLGregorianCalendar modifiedDate;
   protected String oldValue;
   protected String newValue;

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
    * Gets the value of the modifiedBy property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getModifiedBy() {
      return modifiedBy;
   }

   /**
    * Sets the value of the modifiedBy property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setModifiedBy(String value) {
      this.modifiedBy = value;
   }

   /**
    * Gets the value of the modifiedDate property.
    * 
    * @return possible object is {@link XMLGregorianCalendar }
    * 
    */
   public XMLGregorianCalendar getModifiedDate() {
      return modifiedDate;
   }

   /**
    * Sets the value of the modifiedDate property.
    * 
    * @param value
    *        allowed object is {@link XMLGregorianCalendar }
    * 
    */
   public void setModifiedDate(XMLGregorianCalendar value) {
      this.modifiedDate = value;
   }

   /**
    * Gets the value of the oldValue property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getOldValue() {
      return oldValue;
   }

   /**
    * Sets the value of the oldValue property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setOldValue(String value) {
      this.oldValue = value;
   }

   /**
    * Gets the value of the newValue property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getNewValue() {
      return newValue;
   }

   /**
    * Sets the value of the newValue property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setNewValue(String value) {
      this.newValue = value;
   }

}
