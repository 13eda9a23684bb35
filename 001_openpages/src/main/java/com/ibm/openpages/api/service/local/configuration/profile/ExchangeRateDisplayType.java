/*
 * Extends ProfileDisplayType with two flags, readOnly and showConversion, written in that order
 * after the inherited elements.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exchangeRateDisplayType", propOrder = {
    "readOnly",
    "showConversion"
})
public class ExchangeRateDisplayType
    extends ProfileDisplayType
{

    // Primitive booleans: a missing element leaves false, and both are always written on output.
    protected boolean readOnly;
    protected boolean showConversion;

    
    public boolean isReadOnly() {
        return readOnly;
    }

    
    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    
    public boolean isShowConversion() {
        return showConversion;
    }

    
    public void setShowConversion(boolean value) {
        this.showConversion = value;
    }

}
