package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A setting as a key and its value.
 * 
 * 
 * <p>
 * Java class for SettingType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SettingType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingType", propOrder =
{ "key",
   "value" })
public class SettingType {

   @XmlElement(required = true)
   protected String key;
   @XmlElement(required = true)
   protected String value;

   /**
    * Gets the value of the key property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getKey() {
      return key;
   }

   /**
    * Sets the value of the key property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setKey(String value) {
      this.key = value;
   }

   /**
    * Gets the value of the value property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getValue() {
      return value;
   }

   /**
    * Sets the value of the value property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setValue(String value) {
      this.value = value;
   }

}
