// Stand-in for the platform's reporting period choice: the period chosen in the session's user context (null = the current period).
package com.openpages.apps.sosa.reportingperiod;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.common.util.UserContext;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import javax.servlet.http.HttpServletRequest;

public class ReportingPeriodUtil {

    /** The id of the current state of the repository. */
    static final long CURRENT = -1L;

    public static Label getReportingPeriod(HttpServletRequest request) {
        UserContext context = HttpContext.getUserContext(request);
        return context == null ? null : context.getSelectedReportingPeriod();
    }

    public static boolean isCurrentPeriod(HttpServletRequest request) {
        return getReportingPeriod(request) == null;
    }

    /** Chooses the period with the id given; none, or the current period's id, chooses the current period. */
    public static void updateReportingPeriod(HttpServletRequest request, String selection) {
        Label label = null;
        if (StringUtil.isLong(selection) && Long.parseLong(selection.trim()) != CURRENT) {
            label = HttpContext.getRepositoryService(request).getLabel(new LabelId(Long.parseLong(selection.trim())));
        }
        HttpContext.getUserContext(request).setSelectedReportingPeriod(label);
    }
}
