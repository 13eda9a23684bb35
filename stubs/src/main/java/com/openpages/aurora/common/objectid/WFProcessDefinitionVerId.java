// Stand-in for the platform's WFProcessDefinitionVerId: the id of a WFProcessDefinitionVer, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFProcessDefinitionVerId extends ObjectId {

    public WFProcessDefinitionVerId(long id) {
        super(id);
    }
}
