// Stand-in for the platform's SecurityCache: users of the user store by id, without a session.
package com.openpages.sdk.security;

public class SecurityCache {

    public static User getUser(ActorId actorId) throws ActorNotFoundException {
        return SecurityStore.getUser(actorId);
    }
}
