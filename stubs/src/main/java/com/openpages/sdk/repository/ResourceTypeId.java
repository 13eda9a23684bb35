// Stand-in for the platform's ResourceTypeId: the id of a kind of resource (1 = file or object, 2 = folder).
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class ResourceTypeId extends ObjectId {

    public ResourceTypeId(long id) {
        super(id);
    }
}
