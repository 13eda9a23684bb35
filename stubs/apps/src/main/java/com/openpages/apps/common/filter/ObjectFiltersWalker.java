// Stand-in for the platform's filter walker: visits the user's own and the public filters of an object type in a profile.
package com.openpages.apps.common.filter;

import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.search.definition.QueryDefinition;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ObjectFiltersWalker {

    private final boolean includePublic;

    public ObjectFiltersWalker(boolean includePublic) { this.includePublic = includePublic; }

    /** Visits each of the user's own filters of the type, then (if asked) each public filter of the type in the profile. */
    public void traverse(String objectTypeName, ObjectProfileId profileId, HttpServletRequest request, Visitor visitor) throws Exception {
        List<QueryDefinition> filters = FilterUtil.getPrivateFilters(objectTypeName, request);
        if (includePublic) {
            filters.addAll(FilterUtil.getHomePageFilters(profileId, request, MetadataCache.getContentType(objectTypeName).getContentTypeId()));
        }
        for (QueryDefinition filter : filters) {
            visitor.visitFilterInfo(new FilterInfo(filter.getQueryDefinitionId().toString(), filter.getName(),
                    filter.getVisibility() == QueryDefinition.PUBLIC));
            visitor.visitFilterDetail(new FilterDetail(filter));
        }
    }

    public interface Visitor { void visitFilterInfo(FilterInfo filterInfo); void visitFilterDetail(FilterDetail filterDetail); }

    public static class FilterInfo { private final String id; private final String name; private final boolean filterPublic; public FilterInfo(String id, String name, boolean filterPublic) { this.id = id; this.name = name; this.filterPublic = filterPublic; } public String getId() { return id; } public String getName() { return name; } public boolean isFilterPublic() { return filterPublic; } }

    public static class FilterDetail { private final QueryDefinition queryDefinition; public FilterDetail(QueryDefinition queryDefinition) { this.queryDefinition = queryDefinition; } public QueryDefinition getQueryDefinition() { return queryDefinition; } }
}
