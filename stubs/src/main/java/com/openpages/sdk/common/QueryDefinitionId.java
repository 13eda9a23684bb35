// Stand-in for the platform's QueryDefinitionId: the id of a saved search (query definition).
package com.openpages.sdk.common;

public class QueryDefinitionId extends ObjectId {

    public QueryDefinitionId(long id) {
        super(id);
    }
}
