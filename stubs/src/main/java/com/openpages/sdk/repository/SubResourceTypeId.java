// Stand-in for the platform's SubResourceTypeId: the id of a kind of sub-resource.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class SubResourceTypeId extends ObjectId {

    public SubResourceTypeId(long id) {
        super(id);
    }
}
