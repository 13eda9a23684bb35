// Stand-in for the platform's ResourceNodeSummary: a resource's place in the association set: its type, parents and children.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceNodeSummary implements Serializable {

    private final ResourceId resourceId;
    private final ContentTypeId contentTypeId;
    private final List<ResourceId> parents;
    private final List<ResourceId> children;

    ResourceNodeSummary(ResourceId resourceId, ContentTypeId contentTypeId, List<ResourceId> parents, List<ResourceId> children) {
        this.resourceId = resourceId;
        this.contentTypeId = contentTypeId;
        this.parents = new ArrayList<ResourceId>(parents);
        this.children = new ArrayList<ResourceId>(children);
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public List<ResourceId> getParents() {
        return parents;
    }

    public List<ResourceId> getChildren() {
        return children;
    }
}
