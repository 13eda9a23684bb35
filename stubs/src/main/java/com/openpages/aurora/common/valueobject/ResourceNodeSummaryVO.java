// Stand-in for the platform's association node summary: a resource and the ids of its parents in an association set.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.ResourceId;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceNodeSummaryVO implements Serializable {

    private final ResourceId resourceId;
    private final ArrayList<ResourceId> parents;

    public ResourceNodeSummaryVO(ResourceId resourceId, ArrayList<ResourceId> parents) {
        this.resourceId = resourceId;
        this.parents = parents;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public ArrayList<ResourceId> getParents() {
        return parents;
    }
}
