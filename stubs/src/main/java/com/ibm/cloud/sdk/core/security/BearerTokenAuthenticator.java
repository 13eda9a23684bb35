// Stand-in for the cloud SDK's bearer token authenticator: holds the token a request is sent with.
package com.ibm.cloud.sdk.core.security;

public class BearerTokenAuthenticator {

    private final String bearerToken;

    public BearerTokenAuthenticator(String bearerToken) {
        if (bearerToken == null || bearerToken.isEmpty()) {
            throw new IllegalArgumentException("The bearer token must not be empty.");
        }
        this.bearerToken = bearerToken;
    }
}
