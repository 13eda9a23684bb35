// Stand-in for the platform's QueryDefinitionCache: the saved searches (filters) by id, kept in memory.
package com.openpages.sdk.search.definition;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryDefinitionCache {

    private static final Map<QueryDefinitionId, QueryDefinition> DEFINITIONS = new ConcurrentHashMap<QueryDefinitionId, QueryDefinition>();

    /** The saved search with this id, or null. */
    public static QueryDefinition getQueryDefinition(QueryDefinitionId id) {
        return id == null ? null : DEFINITIONS.get(id);
    }

    /** The public saved search of the type with this name, or null. */
    public static QueryDefinition getPublicQueryDefinition(ContentTypeId contentTypeId, String name) {
        for (QueryDefinition definition : DEFINITIONS.values()) {
            if (definition.getVisibility() == QueryDefinition.PUBLIC && definition.getContentTypeId() != null
                    && definition.getContentTypeId().equals(contentTypeId) && definition.getName() != null
                    && definition.getName().equals(name)) {
                return definition;
            }
        }
        return null;
    }

    public static List<QueryDefinition> getQueryDefinitions() {
        return new ArrayList<QueryDefinition>(DEFINITIONS.values());
    }

    /** Stores the saved search, giving it an id when it has none. */
    public static QueryDefinition put(QueryDefinition definition) {
        if (definition.getQueryDefinitionId() == null) {
            definition.setQueryDefinitionId(new QueryDefinitionId(ObjectId.next()));
        }
        DEFINITIONS.put(definition.getQueryDefinitionId(), definition);
        return definition;
    }

    public static void remove(QueryDefinitionId id) {
        DEFINITIONS.remove(id);
    }
}
