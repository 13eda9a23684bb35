package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The object containing the allowed actions of the application. For example
 * 
 * &lt;id&gt;APP_ADMIN_USERS&lt;/id&gt;
 * &lt;id&gt;APP_ADMIN_CUSTOMMETA&lt;/id&gt;
 * &lt;id&gt;APP_ADMIN_APPCONTENT&lt;/id&gt;
 * 
 * 
 * <p>
 * Java class for ActionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ActionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *         &lt;element name="options" type="{http://www.openpages.com}OptionType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionType", propOrder =
{ "id",
   "options" })
public class ActionType {

   // The schema needs at least one id. Nothing here checks that, so add ids through getId before
   // marshalling.
   @XmlElement(required = true)
   protected List<String> id;
   // Required by the schema but not set by default. It stays null until setOptions is called or
   // XML is read.
   @XmlElement(required = true)
   protected OptionType options;

   /**
    * Gets the value of the id property.
    * 
    * <p>
    * This accessor method returns a reference to the live list, not a
    * snapshot. Therefore any modification you make to the returned list will
    * be present inside the JAXB object. This is why there is not a
    * <CODE>set</CODE> method for the id property.
    * 
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getId().add(newItem);
    * </pre>
    * 
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link String }
    * 
    * 
    */
   public List<String> getId() {
      // Creates the list on first access, so this getter never returns null. JAXB fills the field
      // directly through field access.
      if (id == null) {
         id = new ArrayList<String>();
      }
      return this.id;
   }

   /**
    * Gets the value of the options property.
    * 
    * @return possible object is {@link OptionType }
    * 
    */
   public OptionType getOptions() {
      return options;
   }

   /**
    * Sets the value of the options property.
    * 
    * @param value
    *        allowed object is {@link OptionType }
    * 
    */
   public void setOptions(OptionType value) {
      this.options = value;
   }

}
