// Stand-in for the platform's aurora session: the access token a signed-in session holds.
package com.openpages.aurora.service.security;

import com.openpages.aurora.common.objectid.ActorId;

import java.io.Serializable;

public class AuroraSession implements Serializable {

    private final AuroraAccessToken accessToken;

    public AuroraSession(AuroraAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AuroraAccessToken getAccessToken() {
        return accessToken;
    }

    public ActorId getUserId() {
        return accessToken.getActorId();
    }
}
