// Stand-in for the platform's TBCalcAuditLogId: the id of a TBCalcAuditLog row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBCalcAuditLogId extends ObjectId {

    public TBCalcAuditLogId(long id) {
        super(id);
    }
}
