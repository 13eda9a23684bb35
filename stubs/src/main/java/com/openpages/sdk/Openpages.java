// Stand-in for the platform's Openpages: the one instance that signs users in against the stand-in's user store.
package com.openpages.sdk;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.helper.SecurityHelper;

import java.util.HashMap;
import java.util.Map;

public class Openpages {

    private static Openpages instance;

    private final SessionInfo sessionInfo;

    private Openpages(String appServer, String initialContextFactory) {
        this.sessionInfo = new SessionInfo(appServer, initialContextFactory);
    }

    public static synchronized Openpages getInstance(String appServer, String initialContextFactory) {
        if (instance == null) {
            instance = new Openpages(appServer, initialContextFactory);
        }
        return instance;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /** Checks the user's name and password in the user store and opens a session for that user. */
    public OpenpagesSession createSession(String userName, String password, LoginOptions options)
            throws OpenpagesLoginException {
        AuroraAccessToken token = SecurityHelper.login(userName, password);
        OpenpagesSession session = new OpenpagesSession(sessionInfo, true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access.token", token);
        params.put("use.local.service", Boolean.TRUE);
        session.reInit(params);
        return session;
    }
}
