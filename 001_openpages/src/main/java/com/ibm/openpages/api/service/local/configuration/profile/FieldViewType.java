/*
 * Holds a view's parent and root view names, the names of its child views, the fields it lists
 * with an order number each, and its sections. It extends ViewType, so the inherited properties
 * come first in the XML, followed by these five elements in propOrder. Each nested wrapper class
 * holds one repeated element as a list that is created on first read. Callers therefore add items
 * through that getter, because the wrappers have no list setter.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldViewType", propOrder = {
    "parentView",
    "rootView",
    "childViews",
    "fields",
    "sections"
})
public class FieldViewType
    extends ViewType
{

    // Plain strings matched by name; nothing here resolves them to ViewType objects, and a missing
    // element leaves null.
    protected String parentView;
    protected String rootView;
    // The wrapper objects stay null when their element is missing; only the lists inside them are
    // created lazily.
    protected ChildViews childViews;
    protected Fields fields;
    protected Sections sections;

    
    public String getParentView() {
        return parentView;
    }

    
    public void setParentView(String value) {
        this.parentView = value;
    }

    
    public String getRootView() {
        return rootView;
    }

    
    public void setRootView(String value) {
        this.rootView = value;
    }

    
    public ChildViews getChildViews() {
        return childViews;
    }

    
    public void setChildViews(ChildViews value) {
        this.childViews = value;
    }

    
    public Fields getFields() {
        return fields;
    }

    
    public void setFields(Fields value) {
        this.fields = value;
    }

    
    public Sections getSections() {
        return sections;
    }

    
    public void setSections(Sections value) {
        this.sections = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "childView"
    })
    public static class ChildViews {

        protected List<String> childView;

 
        // Creates the list empty on first call and returns the live list, so adding to it changes
        // this object.
        public List<String> getChildView() {
            if (childView == null) {
                childView = new ArrayList<String>();
            }
            return this.childView;
        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "field"
    })
    public static class Fields {

        protected List<Field> field;

 
        // Same lazy pattern: the list is created on first read, and edits to the returned list are
        // edits to this view.
        public List<Field> getField() {
            if (field == null) {
                field = new ArrayList<Field>();
            }
            return this.field;
        }


        // An empty propOrder lets id and order appear in either order in the XML.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Field {

            @XmlElement(required = true)
            protected String id;
            // Defaults to 0 when missing; the field list is not sorted by it here.
            protected int order;

            
            public String getId() {
                return id;
            }

            
            public void setId(String value) {
                this.id = value;
            }

            
            public int getOrder() {
                return order;
            }

            
            public void setOrder(int value) {
                this.order = value;
            }

        }

    }




    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "section"
    })
    public static class Sections {

        protected List<SectionType> section;


        // Lazily created live list of sections; unmarshal fills it through the same field.
        public List<SectionType> getSection() {
            if (section == null) {
                section = new ArrayList<SectionType>();
            }
            return this.section;
        }

    }

}
