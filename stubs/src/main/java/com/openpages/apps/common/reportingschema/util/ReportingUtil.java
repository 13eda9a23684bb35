// Stand-in for the platform's ReportingUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.reportingschema.util;

public class ReportingUtil {
}
