// Stand-in for the platform's AbstractOpenpagesService: the base of a service bound to a session, with the environment its delegates are looked up in.
package com.openpages.sdk;

import com.openpages.aurora.service.security.AuroraSession;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;

public abstract class AbstractOpenpagesService implements OpenpagesService, Serializable {

    protected OpenpagesSession session;

    private final boolean useLocalService;

    public AbstractOpenpagesService(OpenpagesSession session, boolean useLocalService) {
        this.session = session;
        this.useLocalService = useLocalService;
    }

    /** Checks that the session is still signed in. */
    protected void connect() throws OpenpagesSessionException, OpenpagesServiceException {
        session.checkSignedIn();
    }

    protected AuroraSession getAuroraSession() {
        return session.getAuroraSession();
    }

    protected boolean isUseLocalService() {
        return useLocalService;
    }

    /** Where the delegates are looked up: the session's service URL and context factory, local (1) or remote (2). */
    protected Properties getLookupEnv() {
        Properties env = new Properties();
        env.put(Context.PROVIDER_URL, session.getInfo().getServiceUrl());
        env.put(Context.INITIAL_CONTEXT_FACTORY, session.getInfo().getInitialContextFactory());
        env.put("com.openpages.lookup.type", useLocalService ? 1 : 2);
        return env;
    }

    protected ErrorMessage getErrorMessage(int code) {
        return ErrorMessageCache.getMessage(code);
    }
}
