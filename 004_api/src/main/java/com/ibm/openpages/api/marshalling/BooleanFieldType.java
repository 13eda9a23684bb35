package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Boolean type data field that can hold the values true or false as the
 * current value.
 * 
 * 
 * <p>
 * Java class for booleanFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="booleanFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}FieldType">
 *       &lt;sequence>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "booleanFieldType", propOrder =
{ "value" })
public class BooleanFieldType extends FieldType {

   // A Boolean wrapper with nillable set. A null value is written as an xsi:nil element rather
   // than omitted, so unset stays distinct from false.
   @XmlElement(required = true, type = Boolean.class, nillable = true)
   protected Boolean value;

   /**
    * Gets the value of the value property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public Boolean isValue() {
      // May return null. Unboxing the result directly in a condition throws NullPointerException.
      return value;
   }

   /**
    * Sets the value of the value property.
    * 
    * @param value
    *        allowed object is {@link Boolean }
    * 
    */
   public void setValue(Boolean value) {
      this.value = value;
   }

}
