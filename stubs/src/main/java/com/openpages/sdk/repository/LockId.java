// Stand-in for the platform's LockId: the id of a lock on a resource tree.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class LockId extends ObjectId {

    public LockId(long id) {
        super(id);
    }
}
