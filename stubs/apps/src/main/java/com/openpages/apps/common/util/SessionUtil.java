// Stand-in for the platform web layer's sign-in helper: signs the user in to the platform and gives the app session.
package com.openpages.apps.common.util;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.session.OPAppSession;
import com.openpages.sdk.LoginOptions;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;

public class SessionUtil {

    /** Signs in with the user's name and password for the given application; a wrong password fails as the platform's sign-in does. */
    public static OPAppSession createSession(String userName, String password, String appId, boolean ssoLogin,
            HttpServletRequest request) {
        return createSession(userName, password, appId, ssoLogin, false, request);
    }

    public static OPAppSession createSession(String userName, String password, String appId, boolean ssoLogin,
            boolean keepExisting, HttpServletRequest request) {
        LoginOptions options = new LoginOptions();
        options.setApplicationId(appId);
        if (request != null) {
            options.setRemoteHost(request.getRemoteHost());
            options.setRemoteAddress(request.getRemoteAddr());
        }
        OpenpagesSession session = Openpages.getInstance("WebSphere", null).createSession(userName, password, options);
        return new OPAppSession(session, appId);
    }
}
