// Stand-in for the platform web layer's target address: keeps the requested address in the session to return to after sign-in.
package com.openpages.apps.common.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TargetUrl {

    public static final String SESSION_KEY = "com.openpages.apps.targetUrl";

    public static void save(HttpServletRequest request, HttpServletResponse response) {
        StringBuilder url = new StringBuilder(request.getRequestURI());
        if (request.getQueryString() != null) {
            url.append('?').append(request.getQueryString());
        }
        request.getSession(true).setAttribute(SESSION_KEY, url.toString());
    }

}
