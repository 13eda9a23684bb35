/*
 * Extends ProfileDisplayType with a root node path and a level count, written as XML elements in
 * that order after the inherited name, id and spanColumns.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "businessEntitySelectorDisplayType", propOrder = {
    "rootNodeFullPath",
    "noOfLevels"
})
public class BusinessEntitySelectorDisplayType
    extends ProfileDisplayType
{

    // JAXB checks the required flag only when a schema is attached for validation, so this can
    // still be null after unmarshal or set.
    @XmlElement(required = true)
    protected String rootNodeFullPath;
    // Primitive int, so a missing element reads as 0 and the value is always written.
    protected int noOfLevels;

    
    public String getRootNodeFullPath() {
        return rootNodeFullPath;
    }

    
    public void setRootNodeFullPath(String value) {
        this.rootNodeFullPath = value;
    }

    
    public int getNoOfLevels() {
        return noOfLevels;
    }

    
    public void setNoOfLevels(int value) {
        this.noOfLevels = value;
    }

}
