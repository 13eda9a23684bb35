/*
 * Describes one object type inside a profile: its name, id and type-definition text, an order
 * number, the profile fields shown for it and the views defined for it. ProfileType.ObjectTypes
 * holds these in a list. The nested Fields wrapper holds ProfileFieldDefinition entries and Views
 * holds ViewType entries, and each list is created on first read.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileTypeDefinition", propOrder = {

})
public class ProfileTypeDefinition {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String typeDefinition;
    // Primitive int, 0 when missing; nothing in this class sorts definitions by it.
    protected int order;
    // Both wrappers stay null until set or unmarshalled, even though the schema marks them
    // required.
    @XmlElement(required = true)
    protected ProfileTypeDefinition.Fields fields;
    @XmlElement(required = true)
    protected ProfileTypeDefinition.Views views;

    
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

    
    public String getTypeDefinition() {
        return typeDefinition;
    }

    
    public void setTypeDefinition(String value) {
        this.typeDefinition = value;
    }

    
    public int getOrder() {
        return order;
    }

    
    public void setOrder(int value) {
        this.order = value;
    }

    
    public ProfileTypeDefinition.Fields getFields() {
        return fields;
    }

    
    public void setFields(ProfileTypeDefinition.Fields value) {
        this.fields = value;
    }

    
    public ProfileTypeDefinition.Views getViews() {
        return views;
    }

    
    public void setViews(ProfileTypeDefinition.Views value) {
        this.views = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "field"
    })
    public static class Fields {

        protected List<ProfileFieldDefinition> field;

 
        // Creates the list empty on first call and returns it live, so callers add field
        // definitions directly to it.
        public List<ProfileFieldDefinition> getField() {
            if (field == null) {
                field = new ArrayList<ProfileFieldDefinition>();
            }
            return this.field;
        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "view"
    })
    public static class Views {

        // Typed as ViewType, so a FieldViewType can be stored here because it extends ViewType.
        protected List<ViewType> view;


        // Lazily created live list, as in Fields.
        public List<ViewType> getView() {
            if (view == null) {
                view = new ArrayList<ViewType>();
            }
            return this.view;
        }

    }

}
