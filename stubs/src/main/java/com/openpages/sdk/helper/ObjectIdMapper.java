// Stand-in for the platform's ObjectIdMapper: turns an id of one layer into the same id of another (store value-object ids, API ids).
package com.openpages.sdk.helper;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.ActorId;

public class ObjectIdMapper {

    public static ActorId getSDKActorId(ObjectId id) {
        return id == null ? null : new ActorId(id.getId());
    }

    public static com.openpages.aurora.common.objectid.ActorId getVOActorId(ObjectId id) {
        return id == null ? null : new com.openpages.aurora.common.objectid.ActorId(id.getId());
    }

    public static ResourceId getSDKResourceId(ObjectId id) {
        return id == null ? null : new ResourceId(id.getId());
    }
}
