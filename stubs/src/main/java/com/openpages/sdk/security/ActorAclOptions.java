// Stand-in for the platform's ActorAclOptions: which group-administration grants to read (by grantee and by secured group; none given = all).
package com.openpages.sdk.security;

import java.util.List;

public class ActorAclOptions {

    private List<ActorId> granteeActorIds;
    private List<ActorId> securableActorIds;

    public void setGranteeActorIds(List<ActorId> granteeActorIds) {
        this.granteeActorIds = granteeActorIds;
    }

    List<ActorId> getGranteeActorIds() {
        return granteeActorIds;
    }

    public void setSecurableActorIds(List<ActorId> securableActorIds) {
        this.securableActorIds = securableActorIds;
    }

    List<ActorId> getSecurableActorIds() {
        return securableActorIds;
    }
}
