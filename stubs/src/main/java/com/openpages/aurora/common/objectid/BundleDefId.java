// Stand-in for the platform's BundleDefId: the id of a BundleDef, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class BundleDefId extends ObjectId {

    public BundleDefId(long id) {
        super(id);
    }
}
