// Stand-in for the platform's LabelId: the id of a label (reporting period), a long value equal by value; also an id of the repository's labels.
package com.openpages.aurora.common.objectid;

public class LabelId extends com.openpages.sdk.repository.LabelId {

    public LabelId(long id) {
        super(id);
    }
}
