// Stand-in for the platform's AuroraHttpContext: what an application keeps in the HTTP session, by application and key.
package com.openpages.aurora.webapp.util;

import javax.servlet.http.HttpSession;

public class AuroraHttpContext {

    /** The web application's name and the key of its signed-in session. */
    public static final String APPLICATION_APP = "app";
    public static final String OPENPAGES_SESSION_KEY = "openpages.session";

    public static Object getAttribute(HttpSession session, String application, String key) {
        return session == null ? null : session.getAttribute(application + "." + key);
    }

    public static void setAttribute(HttpSession session, String application, String key, Object value) {
        session.setAttribute(application + "." + key, value);
    }
}
