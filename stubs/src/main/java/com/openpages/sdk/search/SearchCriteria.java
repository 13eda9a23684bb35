// Stand-in for the platform's SearchCriteria: conditions all resources found must meet.
package com.openpages.sdk.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCriteria implements Serializable {

    private List<Condition> conditions = new ArrayList<Condition>();

    public List<Condition> getConditions() {
        return conditions;
    }

    @SuppressWarnings("unchecked")
    public void setConditions(List conditions) {
        this.conditions = conditions == null ? new ArrayList<Condition>() : new ArrayList<Condition>(conditions);
    }

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }
}
