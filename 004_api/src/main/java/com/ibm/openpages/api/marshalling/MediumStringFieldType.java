/*
 * Adds no fields to StringFieldType, giving JAXB a separate class for the mediumStringFieldType
 * schema type.
 */
package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mediumStringFieldType")
public class MediumStringFieldType
    extends StringFieldType {


}
