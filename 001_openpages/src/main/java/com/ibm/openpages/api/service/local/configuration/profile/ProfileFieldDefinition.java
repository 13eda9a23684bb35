/*
 * Binds one field of an object type to how it is displayed: a field system name, an id, a
 * ProfileDisplayType subclass, and required and read-only flags. The empty propOrder lets these
 * elements appear in any order. ProfileTypeDefinition.Fields keeps these definitions in a list.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileFieldDefinition", propOrder = {

})
public class ProfileFieldDefinition {

    @XmlElement(required = true)
    protected String fieldSystemName;
    @XmlElement(required = true)
    protected String id;
    // Declared as the abstract base, so the XML must carry an xsi:type naming a concrete display
    // type for unmarshal to build it.
    @XmlElement(required = true)
    protected ProfileDisplayType displayType;
    // Primitive flags, false when missing and always written; the getter names join the bean
    // prefix is to field names that already begin with is.
    protected boolean isRequired;
    protected boolean isReadOnly;

    
    public String getFieldSystemName() {
        return fieldSystemName;
    }

    
    public void setFieldSystemName(String value) {
        this.fieldSystemName = value;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String value) {
        this.id = value;
    }

    
    public ProfileDisplayType getDisplayType() {
        return displayType;
    }

    
    public void setDisplayType(ProfileDisplayType value) {
        this.displayType = value;
    }

    
    public boolean isIsRequired() {
        return isRequired;
    }

    
    public void setIsRequired(boolean value) {
        this.isRequired = value;
    }

    
    public boolean isIsReadOnly() {
        return isReadOnly;
    }

    
    public void setIsReadOnly(boolean value) {
        this.isReadOnly = value;
    }

}
