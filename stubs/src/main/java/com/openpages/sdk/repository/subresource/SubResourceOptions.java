// Stand-in for the platform's SubResourceOptions: which sub-resources of each kind a read returns.
package com.openpages.sdk.repository.subresource;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class SubResourceOptions implements Serializable {

    /** A filter that keeps every sub-resource. */
    public static final SubResourceFilter FILTER_NONE = new SubResourceFilter() {
        public boolean accept(AbstractSubResource subResource) {
            return true;
        }
    };

    private final Map<SubResourceType, SubResourceFilter> filters = new EnumMap<SubResourceType, SubResourceFilter>(SubResourceType.class);

    public void setFilter(SubResourceType type, SubResourceFilter filter) {
        filters.put(type, filter);
    }

    /** Whether a read keeps the sub-resource: kinds without a filter are kept. */
    public boolean accept(AbstractSubResource subResource) {
        SubResourceFilter filter = filters.get(subResource.getType());
        return filter == null || filter.accept(subResource);
    }
}
