package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The audit log information for the association.
 * 
 * 
 * <p>
 * Java class for AssociationAuditLogType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="AssociationAuditLogType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="associatedObjectType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="modifiedBy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="modifiedDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssociationAuditLogType", propOrder =
{ "id",
   "name",
   "associatedObjectType",
   "modifiedBy",
   "modifiedDate",
   "status" })
public class AssociationAuditLogType {

   // Output follows propOrder: id, name, associatedObjectType, modifiedBy, modifiedDate, status.
   // Field order does not matter.
   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String name;
   @XmlElement(required = true)
   protected String associatedObjectType;
   // modifiedBy and modifiedDate are optional in the schema. A null value here means the entry
   // carries no modifier.
   protected String modifiedBy;
   // Bound as xs:dateTime, so the value is written as a full date and time.
   @XmlSchemaType(name = "dateTime")
   protected XMLGregorianCalendar modifiedDate;
   // Required like id and name. No default status is set.
   @XmlElement(required = true)
   protected String status;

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
    * Gets the value of the associatedObjectType property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getAssociatedObjectType() {
      return associatedObjectType;
   }

   /**
    * Sets the value of the associatedObjectType property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setAssociatedObjectType(String value) {
      this.associatedObjectType = value;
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
      // Returns the stored calendar itself, not a copy. XMLGregorianCalendar is mutable, so
      // changing it changes this log entry.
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
    * Gets the value of the status property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getStatus() {
      return status;
   }

   /**
    * Sets the value of the status property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setStatus(String value) {
      this.status = value;
   }

}
