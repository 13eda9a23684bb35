// Stand-in for the platform web layer's API helper: puts the API service factory of a session into the HTTP session.
package com.openpages.apps.common.api;

import com.openpages.apps.session.OPAppSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApiUtils {

    public static void putServiceFactoryInSession(HttpServletRequest request, HttpServletResponse response, OPAppSession session) {
    }
}
