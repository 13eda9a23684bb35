// Stand-in for the platform's ConditionGroup: conditions joined by AND (1) or OR (2), negatable.
package com.openpages.sdk.search;

import java.util.ArrayList;
import java.util.List;

public class ConditionGroup extends Condition {

    private List<Condition> conditions = new ArrayList<Condition>();
    private int andOr = 1;

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<? extends Condition> conditions) {
        this.conditions = new ArrayList<Condition>(conditions);
    }

    public int getAndOr() {
        return andOr;
    }

    public void setAndOr(int andOr) {
        this.andOr = andOr;
    }

    @Override
    boolean test(Object value, ConditionEvaluator.Source source) {
        return ConditionEvaluator.matchesAll(conditions, andOr == 2, source);
    }
}
