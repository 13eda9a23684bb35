// Stand-in for the platform's ActorSearchCriteria: what a search for users and groups returns and in which order.
package com.openpages.sdk.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActorSearchCriteria extends SearchCriteria implements Serializable {

    private final Map<String, Integer> sortOrders = new LinkedHashMap<String, Integer>();
    private boolean includeDisabled;
    private boolean includeEntityGroups = true;

    /** Sorts by an actor property, ascending (1) or descending (2), after the sorts added before. */
    public void addSortOrder(String property, int direction) {
        sortOrders.put(property, direction);
    }

    public Map<String, Integer> getSortOrders() {
        return sortOrders;
    }

    public boolean getIncludeDisabled() {
        return includeDisabled;
    }

    public void setIncludeDisabled(boolean includeDisabled) {
        this.includeDisabled = includeDisabled;
    }

    public boolean getIncludeEntityGroups() {
        return includeEntityGroups;
    }

    public void setIncludeEntityGroups(boolean includeEntityGroups) {
        this.includeEntityGroups = includeEntityGroups;
    }
}
