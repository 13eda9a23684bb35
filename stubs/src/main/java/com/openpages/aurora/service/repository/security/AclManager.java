// Stand-in for the platform's AclManager: checks an actor's access to a resource against the user store's permissions.
package com.openpages.aurora.service.repository.security;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.ResourceId;

import java.util.Arrays;

public class AclManager {

    /** Access codes: 1 read, 2 write, anything else delete. */
    static final String[] ACCESS = { "READ", "WRITE", "DELETE" };

    private final AuroraAccessToken token;

    public AclManager(AuroraAccessToken token) {
        this.token = token;
    }

    /** True if the actor has the access; an AccessDeniedException if not. */
    public boolean assertAccess(ResourceId resourceId, ActorId actorId, ObjectId labelId, int access, boolean recursive,
            int resourceType, AssetTypeId assetTypeId, ObjectId folderId, boolean ignoreRls) throws AccessDeniedException {
        String permission = ACCESS[access == 1 ? 0 : access == 2 ? 1 : 2];
        if (!SecurityUtil.hasPermission(actorId, permission)) {
            throw new AccessDeniedException(-5500, Arrays.<Object>asList(String.valueOf(resourceId), permission));
        }
        return true;
    }
}
