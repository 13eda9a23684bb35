// Stand-in for the platform's filter walker: visits the filters of an object type in a profile.
package com.openpages.apps.common.filter;

import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.search.definition.QueryDefinition;
import javax.servlet.http.HttpServletRequest;

public class ObjectFiltersWalker {

    private final boolean includePublic;

    public ObjectFiltersWalker(boolean includePublic) { this.includePublic = includePublic; }

    public void traverse(String objectTypeName, ObjectProfileId profileId, HttpServletRequest request, Visitor visitor) throws Exception {
    }

    public interface Visitor { void visitFilterInfo(FilterInfo filterInfo); void visitFilterDetail(FilterDetail filterDetail); }

    public static class FilterInfo { private final String id; private final String name; private final boolean filterPublic; public FilterInfo(String id, String name, boolean filterPublic) { this.id = id; this.name = name; this.filterPublic = filterPublic; } public String getId() { return id; } public String getName() { return name; } public boolean isFilterPublic() { return filterPublic; } }

    public static class FilterDetail { private final QueryDefinition queryDefinition; public FilterDetail(QueryDefinition queryDefinition) { this.queryDefinition = queryDefinition; } public QueryDefinition getQueryDefinition() { return queryDefinition; } }
}
