package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * It represents the currency type that supported.
 * 
 * <p>
 * Java class for currencyType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="currencyType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="isoCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="symbol" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="precision" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="isBaseCurrency" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "currencyType", propOrder =
   { "isoCode",
    "name",
    "symbol",
    "precision",
    "isBaseCurrency",
    "isEnabled",
    "id" })
public class CurrencyType {

   // Output follows propOrder, so id is written last even if fields are reordered.
   @XmlElement(required = true)
   protected String isoCode;
   @XmlElement(required = true)
   protected String name;
   @XmlElement(required = true)
   protected String symbol;
   // Primitive int, so an absent precision reads as 0.
   protected int precision;
   // The field keeps the schema name isBaseCurrency, so its getter becomes isIsBaseCurrency.
   // Nothing here makes only one currency the base.
   protected boolean isBaseCurrency;
   // Defaults to false, so a currency read without this element counts as disabled.
   protected boolean isEnabled;
   @XmlElement(required = true)
   protected String id;

   /**
    * Gets the value of the isoCode property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getIsoCode() {
      return isoCode;
   }

   /**
    * Sets the value of the isoCode property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setIsoCode(String value) {
      this.isoCode = value;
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
    * Gets the value of the symbol property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getSymbol() {
      return symbol;
   }

   /**
    * Sets the value of the symbol property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setSymbol(String value) {
      this.symbol = value;
   }

   /**
    * Gets the value of the precision property.
    * 
    */
   public int getPrecision() {
      return precision;
   }

   /**
    * Sets the value of the precision property.
    * 
    */
   public void setPrecision(int value) {
      this.precision = value;
   }

   /**
    * Gets the value of the isBaseCurrency property.
    * 
    */
   public boolean isIsBaseCurrency() {
      return isBaseCurrency;
   }

   /**
    * Sets the value of the isBaseCurrency property.
    * 
    */
   public void setIsBaseCurrency(boolean value) {
      this.isBaseCurrency = value;
   }

   /**
    * Gets the value of the isEnabled property.
    * 
    */
   public boolean isIsEnabled() {
      // The doubled is prefix comes from the field name isEnabled.
      return isEnabled;
   }

   /**
    * Sets the value of the isEnabled property.
    * 
    */
   public void setIsEnabled(boolean value) {
      this.isEnabled = value;
   }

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

}
