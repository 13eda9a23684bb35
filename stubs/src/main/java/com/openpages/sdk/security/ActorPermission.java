// Stand-in for the platform's ActorPermission: the application permissions an actor holds, by full name.
package com.openpages.sdk.security;

import java.io.Serializable;
import java.util.Map;

public class ActorPermission implements Serializable {

    private final Map<String, ApplicationPermissionId> permissions;

    ActorPermission(Map<String, ApplicationPermissionId> permissions) {
        this.permissions = permissions;
    }

    public Map<String, ApplicationPermissionId> getPermissions() {
        return permissions;
    }
}
