/**
 * Puts every JAXB element mapped in this package into one shared, namespace-qualified XML
 * namespace.
 */
@XmlSchema(namespace = "http://ibm.com/openpages/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
