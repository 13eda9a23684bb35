package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The enum possible values.
 * 
 * <p>
 * Java class for enumAnswerType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="enumAnswerType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}enumValueType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="score" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="requires" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enumAnswerType", propOrder =
   { "description",
    "score",
    "requires" })
public class EnumAnswerType
   extends EnumValueType
{

   // Written after the elements inherited from EnumValueType, in the order description, score,
   // requires.
   @XmlElement(required = true)
   protected String description;
   // An Integer wrapper, so null means no score. It is kept distinct from a score of 0.
   protected Integer score;
   // Optional and repeatable. No set method exists, so use the live list from getRequires.
   protected List<String> requires;

   /**
    * Gets the value of the description property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getDescription() {
      return description;
   }

   /**
    * Sets the value of the description property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setDescription(String value) {
      this.description = value;
   }

   /**
    * Gets the value of the score property.
    * 
    * @return possible object is {@link Integer }
    * 
    */
   public Integer getScore() {
      return score;
   }

   /**
    * Sets the value of the score property.
    * 
    * @param value
    *        allowed object is {@link Integer }
    * 
    */
   public void setScore(Integer value) {
      this.score = value;
   }

   /**
    * Gets the value of the requires property.
    * 
    * <p>
    * This accessor method returns a reference to the live list, not a
    * snapshot. Therefore any modification you make to the returned list will
    * be present inside the JAXB object. This is why there is not a
    * <CODE>set</CODE> method for the requires property.
    * 
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getRequires().add(newItem);
    * </pre>
    * 
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link String }
    * 
    * 
    */
   public List<String> getRequires() {
      // Creates the list on first access, so the getter never returns null.
      if (requires == null) {
         requires = new ArrayList<String>();
      }
      return this.requires;
   }

}
