// Stand-in for the platform's responsive view search: views (not deleted) meeting the criteria, paged, read with the version of the state asked for.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.List;

public class RespViewFindFilter extends PersistentObjectFilter {

    private String respViewState;

    public RespViewFindFilter() {
        super("findRespViews");
    }

    public void setRespViewState(String respViewState) {
        this.respViewState = respViewState;
    }

    @Override
    public List<PersistentObject> source(String table) {
        return RespViewFilter.withVersions(super.source(table), respViewState);
    }

    @Override
    public boolean accept(PersistentObject row) {
        return !isTrue(row, "isDeleted") && super.accept(row);
    }
}
