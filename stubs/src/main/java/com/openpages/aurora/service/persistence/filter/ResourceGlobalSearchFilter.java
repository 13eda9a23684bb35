// Stand-in for the platform's global search result query: the per-type SQL joined by union, ordered by rank and cut at a row limit.
package com.openpages.aurora.service.persistence.filter;

public class ResourceGlobalSearchFilter extends PersistentObjectFilter {

    private String innerSql;
    private int rownumLimit;

    public ResourceGlobalSearchFilter() {
        super("findGlobalSearchResources");
    }

    public void setInnterSql(String innerSql) {
        this.innerSql = innerSql;
    }

    public void setRownumLimit(int rownumLimit) {
        this.rownumLimit = rownumLimit;
    }

    public int getRownumLimit() {
        return rownumLimit;
    }

    /** Selects resource id and score; the one parameter is the row limit. */
    public String getSql() {
        return "SELECT resource_id, score FROM (" + innerSql + ") found ORDER BY score FETCH FIRST ? ROWS ONLY";
    }
}
