// Stand-in for the platform's tag query: the tags themselves (not their associations), oldest first unless sorted.
package com.openpages.aurora.service.persistence.filter;

public class ResourceTagFilter extends PersistentObjectFilter {

    public ResourceTagFilter() {
        super("findTags");
    }
}
