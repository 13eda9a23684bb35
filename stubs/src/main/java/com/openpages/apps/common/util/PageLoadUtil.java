// Stand-in for the platform web layer's page load helpers: the page state, the user's profile and the search readiness.
package com.openpages.apps.common.util;

import com.openpages.apps.common.PageActionForm;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageLoadUtil {

    public static PageActionForm getPageState(HttpServletRequest request, HttpServletResponse response, ServletContext context) {
        return null;
    }

    public static String getProfileID(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }

    public static boolean isGlobalSearchReady(HttpServletRequest request) {
        return false;
    }
}
