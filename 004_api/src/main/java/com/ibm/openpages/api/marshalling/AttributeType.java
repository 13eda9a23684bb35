package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for attributeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="attributeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="src" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeType", propOrder =
   { "type",
    "src" })
public class AttributeType {

   // Required in the schema. It stays null until set or unmarshalled.
   @XmlElement(required = true)
   protected String type;
   // Optional. Null means the attribute has no src.
   protected String src;

   /**
    * Gets the value of the type property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getType() {
      return type;
   }

   /**
    * Sets the value of the type property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setType(String value) {
      this.type = value;
   }

   /**
    * Gets the value of the src property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getSrc() {
      return src;
   }

   /**
    * Sets the value of the src property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setSrc(String value) {
      this.src = value;
   }

}
