// Stand-in for the platform's LargeTextPropertyId: the id of a stored large text value.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class LargeTextPropertyId extends ObjectId {

    public LargeTextPropertyId(long id) {
        super(id);
    }
}
