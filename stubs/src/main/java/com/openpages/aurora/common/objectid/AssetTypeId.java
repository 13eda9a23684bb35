// Stand-in for the platform's AssetTypeId: the id of a AssetType, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class AssetTypeId extends ObjectId {

    public AssetTypeId(long id) {
        super(id);
    }
}
