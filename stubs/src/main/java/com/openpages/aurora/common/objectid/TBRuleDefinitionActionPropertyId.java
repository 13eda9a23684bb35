// Stand-in for the platform's TBRuleDefinitionActionPropertyId: the id of a TBRuleDefinitionActionProperty, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBRuleDefinitionActionPropertyId extends ObjectId {

    public TBRuleDefinitionActionPropertyId(long id) {
        super(id);
    }
}
