// Stand-in for the platform's session info: where a session's services are looked up, and whose session it is.
package com.openpages.sdk;

import java.io.Serializable;

public class SessionInfo implements Serializable {

    private final String serviceUrl;
    private final String initialContextFactory;
    private String userName;

    public SessionInfo(String serviceUrl, String initialContextFactory) {
        this.serviceUrl = serviceUrl;
        this.initialContextFactory = initialContextFactory == null ? "" : initialContextFactory;
    }

    SessionInfo(SessionInfo info, String userName) {
        this(info.serviceUrl, info.initialContextFactory);
        this.userName = userName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    public String getUserName() {
        return userName;
    }
}
