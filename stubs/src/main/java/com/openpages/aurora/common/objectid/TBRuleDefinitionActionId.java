// Stand-in for the platform's TBRuleDefinitionActionId: the id of a TBRuleDefinitionAction, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBRuleDefinitionActionId extends ObjectId {

    public TBRuleDefinitionActionId(long id) {
        super(id);
    }
}
