/*
 * Adds nothing to ProfileDisplayType; only its XML type name, referenceDisplayType, marks this
 * display kind on a field.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceDisplayType")
public class ReferenceDisplayType
    extends ProfileDisplayType
{

}
