// Stand-in for the platform's scheduled job run query: runs that meet the criteria, newest first unless sorted.
package com.openpages.aurora.service.persistence.filter;

public class SchedulerJobInstanceFilter extends PersistentObjectFilter {

    public SchedulerJobInstanceFilter() {
        super("findSchedulerJobInstance");
    }
}
