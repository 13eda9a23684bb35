// Stand-in for the platform's active workflow activity query: activities that some open activity instance is at.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

public class WFActiveActivitiesFilter extends PersistentObjectFilter {

    /** The state of an open activity instance. */
    private static final int OPEN = 1;

    public WFActiveActivitiesFilter() {
        super("findActiveActivities");
    }

    @Override
    public boolean accept(PersistentObject row) {
        for (PersistentObject instance : PersistenceManager.storedWhere("WFActivityInstance_", "wfActivityId", row.getObjectId())) {
            if (((Number) instance.getAttribute("state")).intValue() == OPEN) {
                return super.accept(row);
            }
        }
        return false;
    }
}
