// Stand-in for the platform's SearchPagingOptions: the rows (1-based, inclusive) a search returns.
package com.openpages.sdk.search;

import java.io.Serializable;

public class SearchPagingOptions implements Serializable {

    private int startRow = 1;
    private int endRow = Integer.MAX_VALUE;

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }
}
