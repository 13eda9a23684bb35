/*
 * Pairs one label text with the locale code it belongs to. JAXB binds the fields directly and
 * writes them as child elements, locale code first and label second, in propOrder order.
 */
package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localizedLabelType", propOrder = {
    "localeISOCode",
    "localizedLabel"
})
public class LocalizedLabelType {

    // Marked required only in the schema; the setter accepts null without any check.
    @XmlElement(required = true)
    protected String localeISOCode;
    @XmlElement(required = true)
    protected String localizedLabel;

    public String getLocaleISOCode() {
        return localeISOCode;
    }

    public void setLocaleISOCode(String value) {
        this.localeISOCode = value;
    }

    public String getLocalizedLabel() {
        return localizedLabel;
    }

    public void setLocalizedLabel(String value) {
        this.localizedLabel = value;
    }

}
