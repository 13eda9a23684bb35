// Stand-in for the platform's query filter base: criteria, sort order and paging of a named query, and the rows it reads.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.List;

public abstract class PersistentObjectFilter {

    private String filterName;
    private Criteria filter;
    private Criteria sortOrder;
    private boolean isPagingEnabled;
    private int startRow;
    private int lastRow;
    private int maxRows;
    private boolean retrieveCount;

    protected PersistentObjectFilter(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public Criteria getFilter() {
        return filter;
    }

    public void setFilter(Criteria filter) {
        this.filter = filter;
    }

    public Criteria getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Criteria sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean getIsPagingEnabled() {
        return isPagingEnabled;
    }

    public void setIsPagingEnabled(boolean isPagingEnabled) {
        this.isPagingEnabled = isPagingEnabled;
    }

    /** First row of the page, counted from 1. */
    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    /** Last row wanted, counted from 1; 0 or less for no limit. */
    public int getLastRow() {
        return lastRow;
    }

    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setRetrieveCount(boolean retrieveCount) {
        this.retrieveCount = retrieveCount;
    }

    /** The rows the query reads: by default every row of the table. */
    public List<PersistentObject> source(String table) {
        return PersistenceManager.rowsOf(table);
    }

    /** Whether a row is selected: by default when it meets the criteria. */
    public boolean accept(PersistentObject row) {
        return filter == null || filter.matches(row);
    }

    /** The order used when no sort order is given. */
    public Criteria getDefaultOrder() {
        return null;
    }

    /** Whether the page limits (start, last and max rows) cut the rows; queries of totals read them all. */
    public boolean getAppliesPaging() {
        return true;
    }

    /**
     * Turns the sorted, selected rows into the rows returned; by default they stay as they are and
     * each carries the number selected. Rows made here carry their own counts.
     */
    public List<PersistentObject> aggregate(List<PersistentObject> rows) {
        return rows;
    }

    protected static boolean isTrue(PersistentObject row, String attribute) {
        return Boolean.TRUE.equals(PersistentObject.toBoolean(row.getAttribute(attribute)));
    }

    protected static Criteria orderBy(String attribute) {
        Criteria order = new Criteria();
        order.setOrderBy(attribute, "asc");
        return order;
    }
}
