package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for contentDefinitionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="contentDefinitionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="attribute" type="{http://www.openpages.com}attributeType"/>
 *         &lt;element name="children" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentDefinitionType", propOrder =
{ "attribute",
   "children" })
public class ContentDefinitionType {

   // Required. It stays null until setAttribute is called or XML is read.
   @XmlElement(required = true)
   protected AttributeType attribute;
   // children is a single string, not a list of child elements.
   @XmlElement(required = true)
   protected String children;

   /**
    * Gets the value of the attribute property.
    * 
    * @return possible object is {@link AttributeType }
    * 
    */
   public AttributeType getAttribute() {
      return attribute;
   }

   /**
    * Sets the value of the attribute property.
    * 
    * @param value
    *        allowed object is {@link AttributeType }
    * 
    */
   public void setAttribute(AttributeType value) {
      this.attribute = value;
   }

   /**
    * Gets the value of the children property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getChildren() {
      return children;
   }

   /**
    * Sets the value of the children property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setChildren(String value) {
      this.children = value;
   }

}
