package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inLineDisplayType", propOrder = {
    "height"
})
public class InLineDisplayType
    extends ProfileDisplayType
{

    // Primitive int, so an absent height reads as 0 and is always written back out.
    protected int height;

    
    public int getHeight() {
        return height;
    }

    
    public void setHeight(int value) {
        this.height = value;
    }

}
