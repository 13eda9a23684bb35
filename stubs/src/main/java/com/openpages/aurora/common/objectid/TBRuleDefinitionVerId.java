// Stand-in for the platform's TBRuleDefinitionVerId: the id of a TBRuleDefinitionVer, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TBRuleDefinitionVerId extends ObjectId {

    public TBRuleDefinitionVerId(long id) {
        super(id);
    }
}
