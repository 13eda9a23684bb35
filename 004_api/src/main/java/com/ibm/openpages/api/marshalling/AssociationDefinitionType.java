package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The definition of the association. This includes the association id, labels
 * for the association, relationship, max and min values and the enabled flag.
 * 
 * 
 * <p>
 * Java class for associationDefinitionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="associationDefinitionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
 *         &lt;element name="localizedPluralLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedPluralLabels">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="localizedPluralLabel" type="{http://www.openpages.com}LocalizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="associationDefinitionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="max" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="min" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="relationship" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "associationDefinitionType", propOrder =
   { })
public class AssociationDefinitionType {

   // The empty propOrder matches the schema's all group, so elements may come in any order. Field
   // renames still change element names.
   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String name;
   @XmlElement(required = true)
   protected String localizedLabel;
   // This nested LocalizedLabels is a different class from ApplicationTextType.LocalizedLabels,
   // despite the same simple name. Qualify it when both are in scope.
   @XmlElement(required = true)
   protected LocalizedLabels localizedLabels;
   @XmlElement(required = true)
   protected String localizedPluralLabel;
   // The plural wrapper holds entries of LocalizedLabelType, the same type used for the singular
   // labels.
   @XmlElement(required = true)
   protected LocalizedPluralLabels localizedPluralLabels;
   // A separate required string from id. Nothing in this class derives one from the other.
   @XmlElement(required = true)
   protected String associationDefinitionId;
   // max and min are primitive ints. When their elements are absent they default to 0, and they
   // are always written.
   protected int max;
   // Nothing here checks that min is at most max. A definition with min 5 and max 2 is stored as
   // given.
   protected int min;
   // Defaults to false when absent, so an unset definition reads as disabled.
   protected boolean enabled;
   @XmlElement(required = true)
   protected String relationship;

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
      // May return null. The wrapper is only created through setLocalizedLabels or unmarshalling.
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
    * Gets the value of the localizedPluralLabel property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getLocalizedPluralLabel() {
      return localizedPluralLabel;
   }

   /**
    * Sets the value of the localizedPluralLabel property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setLocalizedPluralLabel(String value) {
      this.localizedPluralLabel = value;
   }

   /**
    * Gets the value of the localizedPluralLabels property.
    * 
    * @return possible object is {@link LocalizedPluralLabels }
    * 
    */
   public LocalizedPluralLabels getLocalizedPluralLabels() {
      // May return null, like getLocalizedLabels.
      return localizedPluralLabels;
   }

   /**
    * Sets the value of the localizedPluralLabels property.
    * 
    * @param value
    *        allowed object is {@link LocalizedPluralLabels }
    * 
    */
   public void setLocalizedPluralLabels(LocalizedPluralLabels value) {
      this.localizedPluralLabels = value;
   }

   /**
    * Gets the value of the associationDefinitionId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getAssociationDefinitionId() {
      return associationDefinitionId;
   }

   /**
    * Sets the value of the associationDefinitionId property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setAssociationDefinitionId(String value) {
      this.associationDefinitionId = value;
   }

   /**
    * Gets the value of the max property.
    * 
    */
   public int getMax() {
      return max;
   }

   /**
    * Sets the value of the max property.
    * 
    */
   public void setMax(int value) {
      this.max = value;
   }

   /**
    * Gets the value of the min property.
    * 
    */
   public int getMin() {
      return min;
   }

   /**
    * Sets the value of the min property.
    * 
    */
   public void setMin(int value) {
      this.min = value;
   }

   /**
    * Gets the value of the enabled property.
    * 
    */
   public boolean isEnabled() {
      return enabled;
   }

   /**
    * Sets the value of the enabled property.
    * 
    */
   public void setEnabled(boolean value) {
      this.enabled = value;
   }

   /**
    * Gets the value of the relationship property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getRelationship() {
      return relationship;
   }

   /**
    * Sets the value of the relationship property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setRelationship(String value) {
      this.relationship = value;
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

      // Element name defaults to localizedLabel. The schema allows zero or more entries.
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
         // Creates the list on first access. The getter never returns null, and callers change the
         // live list.
         if (localizedLabel == null) {
            localizedLabel = new ArrayList<LocalizedLabelType>();
         }
         return this.localizedLabel;
      }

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
    *         &lt;element name="localizedPluralLabel" type="{http://www.openpages.com}LocalizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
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
      { "localizedPluralLabel" })
   public static class LocalizedPluralLabels {

      // Element name defaults to localizedPluralLabel. It holds the same LocalizedLabelType
      // entries as the singular list.
      protected List<LocalizedLabelType> localizedPluralLabel;

      /**
       * Gets the value of the localizedPluralLabel property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a
       * snapshot. Therefore any modification you make to the returned list
       * will be present inside the JAXB object. This is why there is not a
       * <CODE>set</CODE> method for the localizedPluralLabel property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getLocalizedPluralLabel().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list
       * {@link LocalizedLabelType }
       * 
       * 
       */
      public List<LocalizedLabelType> getLocalizedPluralLabel() {
         // Creates the list on first access, so the getter never returns null.
         if (localizedPluralLabel == null) {
            localizedPluralLabel = new ArrayList<LocalizedLabelType>();
         }
         return this.localizedPluralLabel;
      }

   }

}
