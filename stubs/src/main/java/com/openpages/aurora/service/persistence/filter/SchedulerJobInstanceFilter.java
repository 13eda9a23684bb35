// Stand-in for the platform's SchedulerJobInstanceFilter (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.filter;

public class SchedulerJobInstanceFilter {
}
