/*
 * Adds nothing to ProfileDisplayType; only its XML type name, booleanDisplayType, marks this
 * display kind on a field.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "booleanDisplayType")
public class BooleanDisplayType
    extends ProfileDisplayType
{


}
