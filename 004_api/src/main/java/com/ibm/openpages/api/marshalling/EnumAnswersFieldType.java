package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Enum field in OpenPages. It holds the possible values of the enum field
 * with the current value.
 * 
 * <p>
 * Java class for enumAnswersFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="enumAnswersFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}FieldType">
 *       &lt;sequence>
 *         &lt;element name="enumAnswers" type="{http://www.openpages.com}enumAnswerType" maxOccurs="unbounded" nillable="true" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enumAnswersFieldType", propOrder =
{ "enumAnswers" })
public class EnumAnswersFieldType extends FieldType {

   // Nillable entries mean a null element in the list is written as an xsi:nil element, not
   // skipped.
   @XmlElement(nillable = true)
   protected List<EnumAnswerType> enumAnswers;

   /**
    * Gets the value of the enumAnswers property.
    * 
    * <p>
    * This accessor method returns a reference to the live list, not a
    * snapshot. Therefore any modification you make to the returned list will
    * be present inside the JAXB object. This is why there is not a
    * <CODE>set</CODE> method for the enumAnswers property.
    * 
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getEnumAnswers().add(newItem);
    * </pre>
    * 
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list
    * {@link EnumAnswerType }
    * 
    * 
    */
   public List<EnumAnswerType> getEnumAnswers() {
      // Creates the list on first access. The getter never returns null, and an empty list writes
      // no enumAnswers elements.
      if (enumAnswers == null) {
         enumAnswers = new ArrayList<EnumAnswerType>();
      }
      return this.enumAnswers;
   }

}
