// Stand-in for the platform's VisibilityTypeId: the id of a visibility of a resource.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class VisibilityTypeId extends ObjectId {

    public VisibilityTypeId(long id) {
        super(id);
    }
}
