// Stand-in for the platform's process type id: a long value, equal by value.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.common.ObjectId;

public class ProcessTypeId extends ObjectId {

    public ProcessTypeId(long id) {
        super(id);
    }
}
