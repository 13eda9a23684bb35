// Stand-in for the platform's field value object: one field's value on a resource, with its definition.
package com.openpages.aurora.common.valueobject;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

/**
 * Holds one field value with its ids and definition, all fixed at construction; the value is kept
 * as an untyped Object.
 */
public class ResourcePropertyVO implements Serializable {

    private final ObjectId propertyId;
    private final ObjectId bundleId;
    private final ObjectId resourceId;
    private final String name;
    private final Object value;
    private final ObjectId markerId;
    private final PropertyDefinitionVO definition;

    public ResourcePropertyVO(ObjectId propertyId, ObjectId bundleId, ObjectId resourceId, String name, Object value,
            ObjectId markerId, PropertyDefinitionVO definition) {
        this.propertyId = propertyId;
        this.bundleId = bundleId;
        this.resourceId = resourceId;
        this.name = name;
        this.value = value;
        this.markerId = markerId;
        this.definition = definition;
    }

    public ObjectId getPropertyId() {
        return propertyId;
    }

    public ObjectId getBundleId() {
        return bundleId;
    }

    public ObjectId getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public ObjectId getMarkerId() {
        return markerId;
    }

    public PropertyDefinitionVO getDefinition() {
        return definition;
    }
}
