// Stand-in for the platform web layer's API helper: puts a session where the API's service factory of the HTTP session finds it.
package com.openpages.apps.common.api;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.session.OPAppSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApiUtils {

    public static void putServiceFactoryInSession(HttpServletRequest request, HttpServletResponse response, OPAppSession session) {
        HttpContext.setOpenpagesSession(request, session);
    }
}
