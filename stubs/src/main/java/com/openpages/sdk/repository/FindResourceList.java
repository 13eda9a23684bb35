// Stand-in for the platform's FindResourceList: one page of search results with the total count and, per scope object, how many were found under it.
package com.openpages.sdk.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FindResourceList extends ArrayList {

    private final HierFindResourceOptions options;
    private final int pageNum;
    private final int totalResultCount;
    private final Map<ResourceId, Integer> scopedCounts = new HashMap<ResourceId, Integer>();

    public FindResourceList(HierFindResourceOptions options, int pageNum, int totalResultCount, List results) {
        super(results);
        this.options = options;
        this.pageNum = pageNum;
        this.totalResultCount = totalResultCount;
    }

    public HierFindResourceOptions getOptions() {
        return options;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getTotalResultCount() {
        return totalResultCount;
    }

    public Map<ResourceId, Integer> getScopedCounts() {
        return scopedCounts;
    }
}
