// Stand-in for the platform's breadcrumbs: the session's navigation path as JSON.
package com.openpages.apps.sosa.breadcrumb;

import javax.servlet.http.HttpServletRequest;

public class BreadcrumbUtil {

    public static String getBreadcrumbsAsJsonString(HttpServletRequest request) {
        return null;
    }
}
