package com.ibm.openpages.components.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transfer object for passing a section of a View to the AJAX UI
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SectionBean {

    /**
     * Id of the object type the section's fields belong to
     */
    private String cTypeId;
    /**
     * Localized name of the section
     */
    private String name;
    /**
     * Ids of the fields in the section, in the order they are rendered
     */
    private List<String> ids = new ArrayList<String>();

    public String getCTypeId() {
        return cTypeId;
    }

    public void setCTypeId(String cTypeId) {
        this.cTypeId = cTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    /**
     * Appends a field id to the end of the section.
     */
    public void addId(String id) {
        ids.add(id);
    }
}
