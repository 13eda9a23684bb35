// Stand-in for the platform's SetId: the id of an association set (1 = the default set).
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class SetId extends ObjectId {

    public SetId(long id) {
        super(id);
    }
}
