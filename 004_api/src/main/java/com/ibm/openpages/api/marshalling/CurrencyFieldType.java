package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The currency field type.
 * 
 * 
 * <p>
 * Java class for currencyFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="currencyFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}FieldType">
 *       &lt;sequence>
 *         &lt;element name="baseAmount" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="localAmount" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="isAmountNull" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="exchangeRate" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="baseCurrency" type="{http://www.openpages.com}currencyType" minOccurs="0"/>
 *         &lt;element name="localCurrency" type="{http://www.openpages.com}currencyType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "currencyFieldType", propOrder =
   { "baseAmount",
    "localAmount",
    "isAmountNull",
    "exchangeRate",
    "baseCurrency",
    "localCurrency" })
public class CurrencyFieldType extends FieldType {

   // Primitive double, so an absent amount reads as 0.0. isAmountNull is the only way to tell a
   // null amount from zero.
   protected double baseAmount;
   protected double localAmount;
   // A nillable Boolean with three states: true, false, or nil when unknown.
   @XmlElement(required = true, type = Boolean.class, nillable = true)
   protected Boolean isAmountNull;
   // Optional wrapper, so null means no rate. Values are stored as given. Setting baseAmount to
   // 100.0 and exchangeRate to 1.5 leaves localAmount unchanged.
   protected Double exchangeRate;
   // Both currencies are optional and may be null even when amounts are set.
   protected CurrencyType baseCurrency;
   protected CurrencyType localCurrency;

   /**
    * Gets the value of the baseAmount property.
    * 
    */
   public double getBaseAmount() {
      return baseAmount;
   }

   /**
    * Sets the value of the baseAmount property.
    * 
    */
   public void setBaseAmount(double value) {
      this.baseAmount = value;
   }

   /**
    * Gets the value of the localAmount property.
    * 
    */
   public double getLocalAmount() {
      return localAmount;
   }

   /**
    * Sets the value of the localAmount property.
    * 
    */
   public void setLocalAmount(double value) {
      this.localAmount = value;
   }

   /**
    * Gets the value of the isAmountNull property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public Boolean isIsAmountNull() {
      // The is prefix is added to the element name isAmountNull. The result may be null.
      return isAmountNull;
   }

   /**
    * Sets the value of the isAmountNull property.
    * 
    * @param value
    *        allowed object is {@link Boolean }
    * 
    */
   public void setIsAmountNull(Boolean value) {
      this.isAmountNull = value;
   }

   /**
    * Gets the value of the exchangeRate property.
    * 
    * @return possible object is {@link Double }
    * 
    */
   public Double getExchangeRate() {
      return exchangeRate;
   }

   /**
    * Sets the value of the exchangeRate property.
    * 
    * @param value
    *        allowed object is {@link Double }
    * 
    */
   public void setExchangeRate(Double value) {
      this.exchangeRate = value;
   }

   /**
    * Gets the value of the baseCurrency property.
    * 
    * @return possible object is {@link CurrencyType }
    * 
    */
   public CurrencyType getBaseCurrency() {
      return baseCurrency;
   }

   /**
    * Sets the value of the baseCurrency property.
    * 
    * @param value
    *        allowed object is {@link CurrencyType }
    * 
    */
   public void setBaseCurrency(CurrencyType value) {
      this.baseCurrency = value;
   }

   /**
    * Gets the value of the localCurrency property.
    * 
    * @return possible object is {@link CurrencyType }
    * 
    */
   public CurrencyType getLocalCurrency() {
      return localCurrency;
   }

   /**
    * Sets the value of the localCurrency property.
    * 
    * @param value
    *        allowed object is {@link CurrencyType }
    * 
    */
   public void setLocalCurrency(CurrencyType value) {
      this.localCurrency = value;
   }

}
