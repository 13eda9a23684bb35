package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The 'large' string field is like a regular string (see StringFieldType) except no maximum string length constraints
 * are imposed. The base string type is inherited
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unlimitedStringFieldType")
public class UnlimitedStringFieldType
    extends StringFieldType
{


}
