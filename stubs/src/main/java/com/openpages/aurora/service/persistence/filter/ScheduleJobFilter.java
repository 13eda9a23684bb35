// Stand-in for the platform's scheduled job query (jobs or their schedules, by the query name): rows not deleted that meet the criteria.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.PersistentObject;

public class ScheduleJobFilter extends PersistentObjectFilter {

    public ScheduleJobFilter(String filterName) {
        super(filterName);
    }

    @Override
    public boolean accept(PersistentObject row) {
        return !isTrue(row, "isDeleted") && super.accept(row);
    }
}
