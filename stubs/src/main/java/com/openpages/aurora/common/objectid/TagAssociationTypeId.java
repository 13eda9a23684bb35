// Stand-in for the platform's TagAssociationTypeId: the id of a TagAssociationType, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class TagAssociationTypeId extends ObjectId {

    public TagAssociationTypeId(long id) {
        super(id);
    }
}
