// Stand-in for the platform's VersionId: the id of a version of a resource.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class VersionId extends ObjectId {

    public VersionId(long id) {
        super(id);
    }
}
