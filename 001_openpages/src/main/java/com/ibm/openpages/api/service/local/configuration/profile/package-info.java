/**
 * Binds every JAXB type in this package to one XML namespace, with namespace-qualified elements.
 */
@XmlSchema(namespace = "http://ibm.com/openpages/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
