package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The Classifier field logically behaves as an string field, so it extends
 * StringFieldType
 * 
 * <p>
 * Java class for classifierFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="classifierFieldType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}stringFieldType">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "classifierFieldType")
public class ClassifierFieldType extends StringFieldType {

}
