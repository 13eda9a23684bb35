package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Application text can be an error message, some messages displayed in the
 * screens of the application.
 * 
 * 
 * <p>
 * Java class for ApplicationTextType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ApplicationTextType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="category" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedLabels">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="localizedLabel" type="{http://www.openpages.com}LocalizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationTextType", propOrder =
{
   "name",
   "category",
   "localizedLabel",
   "localizedLabels" })
public class ApplicationTextType {

   // propOrder lists these field names. Renaming a field without updating propOrder makes building
   // the JAXB context fail.
   @XmlElement(required = true)
   protected String name;
   @XmlElement(required = true)
   protected String category;
   // A single label string, separate from the localizedLabels wrapper below. The schema requires
   // both, but the code does not link their values.
   @XmlElement(required = true)
   protected String localizedLabel;
   // This wrapper is not created automatically. It stays null until setLocalizedLabels is called,
   // unlike the list inside it.
   @XmlElement(required = true)
   protected LocalizedLabels localizedLabels;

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
    * Gets the value of the category property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getCategory() {
      return category;
   }

   /**
    * Sets the value of the category property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setCategory(String value) {
      this.category = value;
   }

   /**
    * Gets the value of the localizedLabel property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getLocalizedLabel() {
      return localizedLabel;
   }

   /**
    * Sets the value of the localizedLabel property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setLocalizedLabel(String value) {
      this.localizedLabel = value;
   }

   /**
    * Gets the value of the localizedLabels property.
    * 
    * @return possible object is {@link LocalizedLabels }
    * 
    */
   public LocalizedLabels getLocalizedLabels() {
      // May return null. Check it before calling getLocalizedLabel on the wrapper.
      return localizedLabels;
   }

   /**
    * Sets the value of the localizedLabels property.
    * 
    * @param value
    *        allowed object is {@link LocalizedLabels }
    * 
    */
   public void setLocalizedLabels(LocalizedLabels value) {
      this.localizedLabels = value;
   }

   /**
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained
    * within this class.
    * 
    * <pre>
    * &lt;complexType>
    *   &lt;complexContent>
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
    *       &lt;sequence>
    *         &lt;element name="localizedLabel" type="{http://www.openpages.com}LocalizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
    *       &lt;/sequence>
    *     &lt;/restriction>
    *   &lt;/complexContent>
    * &lt;/complexType>
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "localizedLabel" })
   public static class LocalizedLabels {

      // With no annotation, the element name defaults to the field name localizedLabel. The schema
      // allows zero or more entries.
      protected List<LocalizedLabelType> localizedLabel;

      /**
       * Gets the value of the localizedLabel property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a
       * snapshot. Therefore any modification you make to the returned list
       * will be present inside the JAXB object. This is why there is not a
       * <CODE>set</CODE> method for the localizedLabel property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getLocalizedLabel().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list
       * {@link LocalizedLabelType }
       * 
       * 
       */
      public List<LocalizedLabelType> getLocalizedLabel() {
         // Creates the list on first access, so this getter never returns null. The returned list
         // is the live field.
         if (localizedLabel == null) {
            localizedLabel = new ArrayList<LocalizedLabelType>();
         }
         return this.localizedLabel;
      }

   }

}
