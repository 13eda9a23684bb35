// Stand-in for the platform's cached list result: the query and the number of results it found.
package com.openpages.apps.common.filter;

import java.io.Serializable;

public class ResultSetCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int totalResultCount;

    public ResultSetCache(int totalResultCount) { this.totalResultCount = totalResultCount; }

    public int getTotalResultCount() { return totalResultCount; }
}
