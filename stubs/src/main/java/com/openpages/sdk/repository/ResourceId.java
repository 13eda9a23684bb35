// Stand-in for the platform's ResourceId: the id of a resource (folder, object or file).
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class ResourceId extends ObjectId {

    public ResourceId(long id) {
        super(id);
    }
}
