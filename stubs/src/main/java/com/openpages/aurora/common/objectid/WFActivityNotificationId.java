// Stand-in for the platform's WFActivityNotificationId: the id of a WFActivityNotification row, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFActivityNotificationId extends ObjectId {

    public WFActivityNotificationId(long id) {
        super(id);
    }
}
