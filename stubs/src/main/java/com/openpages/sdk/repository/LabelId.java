// Stand-in for the platform's LabelId: the id of a label (reporting period); -1 is the current state.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

public class LabelId extends ObjectId {

    public LabelId(long id) {
        super(id);
    }
}
