// Stand-in for the platform's SecurityServiceManager: the security service as the session beans call it, for one access token.
package com.openpages.aurora.service.security;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.sdk.security.SecurityStore;

public class SecurityServiceManager {

    private final AuroraAccessToken token;

    public SecurityServiceManager(AuroraAccessToken token) {
        this.token = token;
    }

    public boolean isSuperUser(AuroraAccessToken token, ActorId actorId) throws SecurityServiceException {
        return SecurityStore.isSuperUser(new com.openpages.sdk.security.ActorId(actorId.getId()));
    }
}
