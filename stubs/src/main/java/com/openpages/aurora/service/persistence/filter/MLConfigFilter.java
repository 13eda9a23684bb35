// Stand-in for the platform's machine-learning configuration query: criteria, paging and the sort field.
package com.openpages.aurora.service.persistence.filter;

public class MLConfigFilter extends PersistentObjectFilter {

    private String sortFieldName;

    public MLConfigFilter(String filterName) {
        super(filterName);
    }

    public String getSortFieldName() {
        return sortFieldName;
    }

    public void setSortFieldName(String sortFieldName) {
        this.sortFieldName = sortFieldName;
    }
}
