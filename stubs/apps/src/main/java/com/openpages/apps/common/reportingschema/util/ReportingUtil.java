// Stand-in for the platform's reporting helpers: the name of a process status in the user's locale.
package com.openpages.apps.common.reportingschema.util;

import com.openpages.apps.common.i18n.I18NClient;
import javax.servlet.http.HttpServletRequest;

public class ReportingUtil {

    /** The application string key of each process status (2 queued, 4 started, 8 running, 9 warning, 12/24 ended with errors, 13/14 terminated by the system/a user,
     * 16 finished, 17 with warnings; any other pending). */
    static String getStatusKey(int status) {
        switch (status) {
        case 2:
            return "com.admin.reporting.status.queued";
        case 4:
            return "com.admin.reporting.status.started";
        case 8:
            return "com.admin.reporting.status.running";
        case 9:
            return "com.admin.reporting.status.warning";
        case 12:
        case 24:
            return "com.admin.reporting.status.finished.errors";
        case 13:
            return "com.admin.reporting.status.terminated.system";
        case 14:
            return "com.admin.reporting.status.terminated.user";
        case 16:
            return "com.admin.reporting.status.finished.success";
        case 17:
            return "com.admin.reporting.status.finished.warnings";
        default:
            return "com.admin.reporting.status.pending";
        }
    }

    public static String getStatusName(int status, HttpServletRequest request) {
        return I18NClient.getApplicationText(getStatusKey(status), request);
    }
}
