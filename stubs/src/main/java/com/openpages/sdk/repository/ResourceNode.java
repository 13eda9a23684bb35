// Stand-in for the platform's ResourceNode: a resource in an association tree, with the nodes it leads to (children, or parents when read bottom-up).
package com.openpages.sdk.repository;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceNode implements Serializable {

    private final Resource resource;
    private final ArrayList<ResourceNode> associations = new ArrayList<ResourceNode>();

    ResourceNode(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public ResourceId getResourceId() {
        return resource.getResourceId();
    }

    public ArrayList<ResourceNode> getAssociations() {
        return associations;
    }

    /** The number of associated nodes; with recursive, those below them too. */
    public int getAssociationCount(boolean recursive) {
        int count = associations.size();
        if (recursive) {
            for (ResourceNode node : associations) {
                count += node.getAssociationCount(true);
            }
        }
        return count;
    }
}
