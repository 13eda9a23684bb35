// Stand-in for the platform's process id: a long value, equal by value.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.common.ObjectId;

public class ProcessId extends ObjectId {

    public ProcessId(long id) {
        super(id);
    }
}
