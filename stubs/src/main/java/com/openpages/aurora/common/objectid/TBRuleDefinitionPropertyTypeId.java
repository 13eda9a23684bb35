// Stand-in for the platform's TBRuleDefinitionPropertyTypeId: the id of a TBRuleDefinitionPropertyType, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBRuleDefinitionPropertyTypeId extends ObjectId {

    public TBRuleDefinitionPropertyTypeId(long id) {
        super(id);
    }
}
