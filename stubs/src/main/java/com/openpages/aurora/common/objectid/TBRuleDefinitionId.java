// Stand-in for the platform's TBRuleDefinitionId: the id of a TBRuleDefinition, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBRuleDefinitionId extends ObjectId {

    public TBRuleDefinitionId(long id) {
        super(id);
    }
}
