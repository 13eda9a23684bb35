// Stand-in for the platform's field group id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class BundleTypeId extends ObjectId {

    public BundleTypeId(long id) {
        super(id);
    }
}
