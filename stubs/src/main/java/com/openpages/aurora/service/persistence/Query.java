// Stand-in for the platform's registered query: one SQL text of an object table's insert, update or delete.
package com.openpages.aurora.service.persistence;

public class Query {

    private final String queryString;

    public Query(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
