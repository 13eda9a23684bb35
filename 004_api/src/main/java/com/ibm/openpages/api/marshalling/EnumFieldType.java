package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The enum field type in OpenPages.
 * 
 * <p>
 * Java class for enumFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="enumFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}FieldType">
 *       &lt;sequence>
 *         &lt;element name="enumValue" type="{http://www.openpages.com}enumValueType" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enumFieldType", propOrder =
{ "enumValue" })
public class EnumFieldType extends FieldType {

   // Required and nillable. A null value is written as an xsi:nil element rather than left out.
   @XmlElement(required = true, nillable = true)
   protected EnumValueType enumValue;

   /**
    * Gets the value of the enumValue property.
    * 
    * @return possible object is {@link EnumValueType }
    * 
    */
   public EnumValueType getEnumValue() {
      // May return null when the field has no current value.
      return enumValue;
   }

   /**
    * Sets the value of the enumValue property.
    * 
    * @param value
    *        allowed object is {@link EnumValueType }
    * 
    */
   public void setEnumValue(EnumValueType value) {
      this.enumValue = value;
   }

}
