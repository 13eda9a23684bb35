// Stand-in for the platform's display type base: the catalogue id of the display type and its parameters.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractDisplayType implements IDisplayType, Serializable {

    private final ObjectId displayTypeId;
    private final Map<String, String> params;

    protected AbstractDisplayType(ObjectId displayTypeId, Map<String, String> params) {
        this.displayTypeId = displayTypeId;
        this.params = new LinkedHashMap<String, String>(params);
    }

    public ObjectId getDisplayTypeId() {
        return displayTypeId;
    }

    /** Whether the field spans both columns of a section. */
    public boolean getSpanColumns() {
        return bool("spanColumns", false);
    }

    Map<String, String> getParams() {
        return params;
    }

    protected String text(String name, String defaultValue) {
        String value = params.get(name);
        return value != null ? value : defaultValue;
    }

    protected int number(String name, int defaultValue) {
        String value = params.get(name);
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }

    protected boolean bool(String name, boolean defaultValue) {
        String value = params.get(name);
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }
}
