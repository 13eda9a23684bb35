// Stand-in for the platform's base of application configurations: keeps whether the configuration was validated, and the
// configuration's properties that its subclass has no field for, read by name.
package com.openpages.sdk.admin.configuration;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;

public class Config implements IConfig, Serializable {

    private boolean validated;

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getPropertyAsString(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }
}
