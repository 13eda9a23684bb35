// Stand-in for the platform's field dependency: a dependent field of a type and the controllers that govern it.
package com.openpages.sdk.metadata.dependency;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dependency implements Serializable {

    private final ContentTypeId contentTypeId;
    private final PropertyTypeId propertyTypeId;
    private final int behavior;
    private final int logicalOperator;
    private final boolean disabled;
    private final List<Controller> controllers = new ArrayList<Controller>();

    public Dependency(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId, int behavior, int logicalOperator,
            boolean disabled) {
        this.contentTypeId = contentTypeId;
        this.propertyTypeId = propertyTypeId;
        this.behavior = behavior;
        this.logicalOperator = logicalOperator;
        this.disabled = disabled;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public int getBehavior() {
        return behavior;
    }

    public int getLogicalOperator() {
        return logicalOperator;
    }

    public boolean getIsDisabled() {
        return disabled;
    }

    public List<Controller> getControllers() {
        return controllers;
    }
}
