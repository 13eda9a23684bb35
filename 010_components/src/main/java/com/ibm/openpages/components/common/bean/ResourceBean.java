package com.ibm.openpages.components.common.bean;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * Transfer object for passing an object to the AJAX UI. The object is a map from attribute names
 * and field ids to values, and is written to JSON as that map.
 */
public class ResourceBean {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String FULL_PATH = "fullPath";

    private HashMap<String, Object> resourceMap = new HashMap<String, Object>();

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void addElementToMap(String key, Object value) {
        resourceMap.put(key, value);
    }

    /**
     * Returns the live map, so entries put into it are sent too.
     */
    @JsonValue
    public HashMap<String, Object> getResourceMap() {
        return resourceMap;
    }

    public String getId() {
        return (String) resourceMap.get(ID);
    }

    public void setId(String id) {
        resourceMap.put(ID, id);
    }

    public String getName() {
        return (String) resourceMap.get(NAME);
    }

    public void setName(String name) {
        resourceMap.put(NAME, name);
    }

    public String getDescription() {
        return (String) resourceMap.get(DESCRIPTION);
    }

    public void setDescription(String description) {
        resourceMap.put(DESCRIPTION, description);
    }

    public String getFullPath() {
        return (String) resourceMap.get(FULL_PATH);
    }

    public void setFullPath(String fullPath) {
        resourceMap.put(FULL_PATH, fullPath);
    }
}
