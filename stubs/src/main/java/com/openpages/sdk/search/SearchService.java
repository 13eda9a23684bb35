// Stand-in for the platform's SearchService: a session's saved searches (filters) and running them on the repository store.
package com.openpages.sdk.search;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;
import com.openpages.sdk.search.definition.QueryDefinitionNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class SearchService {

    private final OpenpagesSession session;

    public SearchService(OpenpagesSession session) {
        this.session = session;
    }

    private boolean visible(QueryDefinition definition) {
        return definition.getVisibility() == QueryDefinition.PUBLIC || definition.getOwner() == null
                || definition.getOwner().equals(session.getUserName());
    }

    public QueryDefinition getQueryDefinition(QueryDefinitionId id) {
        QueryDefinition definition = QueryDefinitionCache.getQueryDefinition(id);
        if (definition == null || !visible(definition)) {
            throw new QueryDefinitionNotFoundException(id);
        }
        return definition;
    }

    /** The saved search of the type with the name: the user's own before a public one. */
    public QueryDefinition getQueryDefinition(ContentTypeId contentTypeId, String name) {
        QueryDefinition found = null;
        for (QueryDefinition definition : QueryDefinitionCache.getQueryDefinitions()) {
            if (visible(definition) && contentTypeId != null && contentTypeId.equals(definition.getContentTypeId())
                    && name != null && name.equals(definition.getName())
                    && (found == null || definition.getVisibility() != QueryDefinition.PUBLIC)) {
                found = definition;
            }
        }
        if (found == null) {
            throw new QueryDefinitionNotFoundException(name);
        }
        return found;
    }

    /** The saved searches the user sees; with a profile view in the options, those of that view. */
    public List<QueryDefinition> getQueryDefinitions(QueryDefinitionListOptions options) {
        List<QueryDefinition> result = new ArrayList<QueryDefinition>();
        for (QueryDefinition definition : QueryDefinitionCache.getQueryDefinitions()) {
            if (visible(definition) && (options == null || options.getProfileViewId() == null
                    || options.getProfileViewId().equals(definition.getProfileViewId()))) {
                result.add(definition);
            }
        }
        return result;
    }

    /** Stores the saved search; a new one belongs to the user. */
    public QueryDefinition saveQueryDefinition(QueryDefinition definition) {
        if (definition.getQueryDefinitionId() == null && definition.getOwner() == null) {
            definition.setOwner(session.getUserName());
        }
        return QueryDefinitionCache.put(definition);
    }

    public void deleteQueryDefinition(QueryDefinitionId id) {
        getQueryDefinition(id);
        QueryDefinitionCache.remove(id);
    }

    /** Runs the saved search's options on the repository; the result is a FindResourceList. */
    @SuppressWarnings("rawtypes")
    public List executeQuery(QueryDefinition definition) {
        HierFindResourceOptions options = definition.getOptions() == null ? new HierFindResourceOptions() : definition.getOptions();
        if (options.getReturnType() == null && definition.getContentTypeId() != null) {
            options.setReturnType(definition.getContentTypeId());
        }
        return session.getRepositoryService().findResources(options);
    }
}
