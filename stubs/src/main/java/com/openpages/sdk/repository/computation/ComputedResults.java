// Stand-in for the platform's ComputedResults: computed field values per resource, by property type.
package com.openpages.sdk.repository.computation;

import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ComputedResults implements Serializable {

    private final Map<ResourceId, Map<PropertyTypeId, Object>> results = new HashMap<ResourceId, Map<PropertyTypeId, Object>>();

    void put(ResourceId resourceId, PropertyTypeId propertyTypeId, Object value) {
        results.computeIfAbsent(resourceId, k -> new HashMap<PropertyTypeId, Object>()).put(propertyTypeId, value);
    }

    /** The computed values of a resource by property type, or null when none was computed for it. */
    public Map<PropertyTypeId, Object> get(ResourceId resourceId) {
        return results.get(resourceId);
    }

    public Object get(ResourceId resourceId, PropertyTypeId propertyTypeId) {
        Map<PropertyTypeId, Object> values = results.get(resourceId);
        return values == null ? null : values.get(propertyTypeId);
    }
}
