// Stand-in for the platform's WFProcessDefinitionId: the id of a WFProcessDefinition, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class WFProcessDefinitionId extends ObjectId {

    public WFProcessDefinitionId(long id) {
        super(id);
    }
}
