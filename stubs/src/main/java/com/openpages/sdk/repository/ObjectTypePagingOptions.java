// Stand-in for the platform's ObjectTypePagingOptions: the page of objects of a type wanted, and the total count found.
package com.openpages.sdk.repository;

import java.io.Serializable;

public class ObjectTypePagingOptions implements Serializable {

    private int pageNumber = 1;
    private int pageSize = Integer.MAX_VALUE;
    private int totalRecordCount = -1;

    public ObjectTypePagingOptions() {
    }

    public ObjectTypePagingOptions(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalRecordCount(int totalRecordCount) {
        this.totalRecordCount = totalRecordCount;
    }
}
