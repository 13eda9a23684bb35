// Stand-in for the platform's OpenpagesSession: one signed-in user (from its access token) and the services it hands out, each made once.
package com.openpages.sdk;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.AuroraSession;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.publisher.PublishService;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.security.SecurityService;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds one signed-in user. reInit binds an access token, and after that each service getter
 * checks that the token has not been signed out and builds its service once, under the session
 * lock. logout adds the token to SecurityHelper's signed-out set, so every later service getter,
 * changeLocaleId and logout throws OpenpagesSessionException. The service fields are transient, so
 * a deserialized session rebuilds them on first use.
 */
public class OpenpagesSession implements Serializable {

    private final SessionInfo sessionInfo;
    private boolean useLocalServices;
    private SessionInfo info;
    private AuroraSession auroraSession;
    private boolean keepAlive;

    private transient RepositoryService repositoryService;
    private transient SearchService searchService;
    private transient PublishService publishService;
    private transient MetaDataService metaDataService;
    private transient AdminService adminService;
    private transient I18NService i18nService;
    private transient SecurityService securityService;

    public OpenpagesSession(SessionInfo sessionInfo, boolean useLocalServices) {
        this.sessionInfo = sessionInfo;
        this.useLocalServices = useLocalServices;
        this.info = sessionInfo;
    }

    /** A session of the same signed-in user (for subclasses that wrap a session made by Openpages.createSession). */
    protected OpenpagesSession(OpenpagesSession session) {
        this(session.sessionInfo, session.useLocalServices);
        this.info = session.info;
        this.auroraSession = session.auroraSession;
    }

    /**
     * Binds the session to the access token under "access.token", with its repository service, so the repository is
     * seeded whatever the session's first call; "use.local.service" says whether services run locally.
     */
    public void reInit(Map params) {
        AuroraAccessToken token = (AuroraAccessToken) params.get("access.token");
        if (token != null) {
            auroraSession = new AuroraSession(token);
            info = new SessionInfo(sessionInfo, token.getName());
            repositoryService = new RepositoryService(this);
        }
        Object local = params.get("use.local.service");
        if (local != null) {
            useLocalServices = ((Boolean) local).booleanValue();
        }
    }

    public SessionInfo getInfo() {
        return info;
    }

    public boolean isUseLocalServices() {
        return useLocalServices;
    }

    public AuroraSession getAuroraSession() {
        return auroraSession;
    }

    public String getUserName() {
        return info.getUserName();
    }

    public LocaleId getLocaleId() {
        return auroraSession == null ? null : auroraSession.getAccessToken().getLocaleId();
    }

    public void changeLocaleId(LocaleId localeId) throws OpenpagesSessionException {
        checkSignedIn();
        auroraSession.getAccessToken().setLocaleId(localeId);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /** Signs the session out: its token is given up and no service can be had from it any more. */
    public void logout() throws OpenpagesSessionException {
        checkSignedIn();
        SecurityHelper.logoutToken(auroraSession.getAccessToken());
    }

    public synchronized RepositoryService getRepositoryService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (repositoryService == null) {
            repositoryService = new RepositoryService(this);
        }
        return repositoryService;
    }

    public synchronized SearchService getSearchService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (searchService == null) {
            searchService = new SearchService(this);
        }
        return searchService;
    }

    public synchronized PublishService getPublishService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (publishService == null) {
            publishService = new PublishService(this);
        }
        return publishService;
    }

    public synchronized MetaDataService getMetaDataService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (metaDataService == null) {
            metaDataService = new MetaDataService(this);
        }
        return metaDataService;
    }

    public synchronized AdminService getAdminService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (adminService == null) {
            adminService = new AdminService(this);
        }
        return adminService;
    }

    public synchronized I18NService getI18NService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (i18nService == null) {
            i18nService = new I18NService(this);
        }
        return i18nService;
    }

    public synchronized SecurityService getSecurityService() throws OpenpagesSessionException, OpenpagesServiceException {
        checkSignedIn();
        if (securityService == null) {
            securityService = new SecurityService(this);
        }
        return securityService;
    }

    /** Checks that the session is still signed in (its token not signed out). */
    void checkSignedIn() throws OpenpagesSessionException {
        // Until reInit sets a token, auroraSession is null, so this check fails and every service
        // getter throws.
        if (auroraSession == null || !SecurityHelper.isSignedIn(auroraSession.getAccessToken())) {
            throw new OpenpagesSessionException(null, ErrorMessageCache.getMessage(-48), null, null);
        }
    }
}
