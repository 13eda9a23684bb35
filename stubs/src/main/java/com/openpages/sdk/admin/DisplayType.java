// Stand-in for the platform's display type catalogue entry: the id and name of a way of showing a field.
package com.openpages.sdk.admin;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

public class DisplayType implements Serializable {

    private final ObjectId displayTypeId;
    private final String name;
    private final String kind;

    public DisplayType(ObjectId displayTypeId, String name, String kind) {
        this.displayTypeId = displayTypeId;
        this.name = name;
        this.kind = kind;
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
}
