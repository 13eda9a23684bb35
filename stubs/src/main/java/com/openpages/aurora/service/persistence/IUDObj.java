// Stand-in for the platform's insert/update/delete definition of an object table: its queries in order.
package com.openpages.aurora.service.persistence;

import java.util.ArrayList;

public class IUDObj {

    private final ArrayList<Query> queries = new ArrayList<>();

    public IUDObj(String... queryStrings) {
        for (String queryString : queryStrings) {
            queries.add(new Query(queryString));
        }
    }

    public ArrayList<Query> getQuery() {
        return queries;
    }
}
