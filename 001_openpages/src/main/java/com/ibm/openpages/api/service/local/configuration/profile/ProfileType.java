/*
 * Root object of a profile document, bound to the profile element through ObjectFactory. It
 * carries a name, an id and a description, four flags, and two lists: ProfileTypeDefinition
 * entries under objectTypes and ResourceAssociation entries under resourceAssociations. Unmarshal
 * builds the whole tree beneath it. To build one by hand, create both wrappers, set them, then add
 * items through their lazily created lists.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder lets the child elements appear in any order in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileType", propOrder = {

})
public class ProfileType {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String id;
    protected String description;
    // isDefault and isFallback are primitives, so they are false when missing and always written.
    protected boolean isDefault;
    protected boolean isFallback;
    // isDisabled and isDeleted are boxed, so they are null when missing and omitted on output.
    protected Boolean isDisabled;
    protected Boolean isDeleted;
    // Null until set or unmarshalled, so check it before calling getObjectType.
    @XmlElement(required = true)
    protected ProfileType.ObjectTypes objectTypes;
    @XmlElement(required = true)
    protected ProfileType.ResourceAssociations resourceAssociations;

    
    public String getName() {
        return name;
    }

    
    public void setName(String value) {
        this.name = value;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String value) {
        this.id = value;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String value) {
        this.description = value;
    }

    
    public boolean isIsDefault() {
        return isDefault;
    }

    
    public void setIsDefault(boolean value) {
        this.isDefault = value;
    }

    
    public boolean isIsFallback() {
        return isFallback;
    }

    
    public void setIsFallback(boolean value) {
        this.isFallback = value;
    }

    
    // Returns null when the element was missing; unboxing that throws NullPointerException.
    public Boolean isIsDisabled() {
        return isDisabled;
    }

    
    public void setIsDisabled(Boolean value) {
        this.isDisabled = value;
    }

    
    // Same null case as isIsDisabled.
    public Boolean isIsDeleted() {
        return isDeleted;
    }

    
    public void setIsDeleted(Boolean value) {
        this.isDeleted = value;
    }

    
    public ProfileType.ObjectTypes getObjectTypes() {
        return objectTypes;
    }

    
    public void setObjectTypes(ProfileType.ObjectTypes value) {
        this.objectTypes = value;
    }

    
    public ProfileType.ResourceAssociations getResourceAssociations() {
        return resourceAssociations;
    }

    
    public void setResourceAssociations(ProfileType.ResourceAssociations value) {
        this.resourceAssociations = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "objectType"
    })
    public static class ObjectTypes {

        protected List<ProfileTypeDefinition> objectType;


        // Creates the list empty on first call and returns it live; there is no setter, so items
        // are added here.
        public List<ProfileTypeDefinition> getObjectType() {
            if (objectType == null) {
                objectType = new ArrayList<ProfileTypeDefinition>();
            }
            return this.objectType;
        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "resourceAssociation"
    })
    public static class ResourceAssociations {

        protected List<ResourceAssociation> resourceAssociation;


        // Same lazy live list as ObjectTypes, holding ResourceAssociation entries.
        public List<ResourceAssociation> getResourceAssociation() {
            if (resourceAssociation == null) {
                resourceAssociation = new ArrayList<ResourceAssociation>();
            }
            return this.resourceAssociation;
        }

    }

}
