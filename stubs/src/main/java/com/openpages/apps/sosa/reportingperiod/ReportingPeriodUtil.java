// Stand-in for the platform's ReportingPeriodUtil (skeleton: members to be written from the callers).
package com.openpages.apps.sosa.reportingperiod;

public class ReportingPeriodUtil {
}
