// Stand-in for the platform's reporting period choice: the period chosen in the session (null = current).
package com.openpages.apps.sosa.reportingperiod;

import com.openpages.sdk.repository.Label;
import javax.servlet.http.HttpServletRequest;

public class ReportingPeriodUtil {

    public static Label getReportingPeriod(HttpServletRequest request) {
        return null;
    }

    public static boolean isCurrentPeriod(HttpServletRequest request) {
        return false;
    }

    public static void updateReportingPeriod(HttpServletRequest request, String selection) {
    }
}
