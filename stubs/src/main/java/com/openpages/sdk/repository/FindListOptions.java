// Stand-in for the platform's FindListOptions: a flat search over all resources by conditions on their properties.
package com.openpages.sdk.repository;

import com.openpages.sdk.search.Condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindListOptions implements Serializable {

    private final List<Condition> conditions = new ArrayList<Condition>();
    private boolean includeLocks;

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public boolean getIncludeLocks() {
        return includeLocks;
    }

    public void setIncludeLocks(boolean includeLocks) {
        this.includeLocks = includeLocks;
    }
}
