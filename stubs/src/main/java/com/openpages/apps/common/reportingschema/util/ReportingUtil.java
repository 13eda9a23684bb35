// Stand-in for the platform's reporting helpers: the localized name of a process status.
package com.openpages.apps.common.reportingschema.util;

import javax.servlet.http.HttpServletRequest;

public class ReportingUtil {

    public static String getStatusName(int status, HttpServletRequest request) {
        return null;
    }
}
