// Stand-in for the platform's hierarchy type: a named hierarchy of objects.
package com.openpages.sdk.metadata;

import java.io.Serializable;

public class HierarchyType implements Serializable {

    private final HierarchyTypeId hierarchyTypeId;
    private final String name;

    public HierarchyType(HierarchyTypeId hierarchyTypeId, String name) {
        this.hierarchyTypeId = hierarchyTypeId;
        this.name = name;
    }

    public HierarchyTypeId getHierarchyTypeId() {
        return hierarchyTypeId;
    }

    public String getName() {
        return name;
    }
}
