// Stand-in for the platform's display type catalogue entry: the id and name of a way of showing a field.
package com.openpages.sdk.admin;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.Map;

public class DisplayType implements Serializable {

    private final ObjectId displayTypeId;
    private final String name;
    private final String kind;
    private final Map<String, String> defaults;

    public DisplayType(ObjectId displayTypeId, String name, String kind, Map<String, String> defaults) {
        this.displayTypeId = displayTypeId;
        this.name = name;
        this.kind = kind;
        this.defaults = defaults;
    }

    public ObjectId getDisplayTypeId() {
        return displayTypeId;
    }

    public String getName() {
        return name;
    }

    /** The simple name of the display type class (Text, ActorSelector, ...). */
    public String getKind() {
        return kind;
    }

    /** The parameters a field of this display type has unless its profile sets others. */
    public Map<String, String> getDefaults() {
        return defaults;
    }
}
