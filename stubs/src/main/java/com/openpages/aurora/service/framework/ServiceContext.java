// Stand-in for the platform's ServiceContext: the access token (and bean context) a service call runs with; one per thread for code that asks for the current one.
package com.openpages.aurora.service.framework;

import com.openpages.aurora.service.security.AuroraAccessToken;

import javax.ejb.SessionContext;

public class ServiceContext {

    private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<ServiceContext>();

    private AuroraAccessToken accessToken;
    private final SessionContext sessionContext;

    public ServiceContext(AuroraAccessToken accessToken, SessionContext sessionContext) {
        this.accessToken = accessToken;
        this.sessionContext = sessionContext;
    }

    public ServiceContext(AuroraAccessToken accessToken) {
        this(accessToken, null);
    }

    /** The thread's context, made (without a token) if the thread has none. */
    public static ServiceContext getContext() {
        ServiceContext context = CURRENT.get();
        if (context == null) {
            context = new ServiceContext(null);
            CURRENT.set(context);
        }
        return context;
    }

    public AuroraAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AuroraAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
