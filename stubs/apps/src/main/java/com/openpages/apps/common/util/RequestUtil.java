// Stand-in for the platform web layer's request helpers: localized messages, request values and the chosen reporting period.
package com.openpages.apps.common.util;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;

public class RequestUtil {

    public static final String ACTIVITIES_RESULTS = "com.openpages.apps.activitiesResults";

    /** The application text of the key in the user's locale. */
    public static String getMessage(HttpServletRequest request, String key) {
        return getMessage(request, key, (Object[]) null);
    }

    public static String getMessage(HttpServletRequest request, String key, String arg) {
        return getMessage(request, key, new Object[] { arg });
    }

    public static String getMessage(HttpServletRequest request, String key, Object[] args) {
        String text = I18NClient.getApplicationText(key, request);
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }

    /** A request parameter, else a request attribute of that name. */
    public static String getValue(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        if (value == null && request.getAttribute(name) != null) {
            value = request.getAttribute(name).toString();
        }
        return value;
    }

    /** The reporting period of the request ("reportingPeriodId"), else the one chosen in the session; null is the current period. */
    public static LabelId getLabelId(HttpServletRequest request) {
        String id = request.getParameter("reportingPeriodId");
        if (StringUtil.isLong(id) && Long.parseLong(id.trim()) > 0) {
            return new LabelId(Long.parseLong(id.trim()));
        }
        UserContext context = HttpContext.getUserContext(request);
        Label selected = context == null ? null : context.getSelectedReportingPeriod();
        return selected == null ? null : selected.getLabelId();
    }

    /** Keeps the map the sign-in activities write their results into. */
    public static void setActivitiesResultsMap(Map<?, ?> results, HttpServletRequest request) {
        request.setAttribute(ACTIVITIES_RESULTS, results);
    }
}
