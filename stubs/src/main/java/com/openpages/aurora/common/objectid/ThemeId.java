// Stand-in for the platform's ThemeId: the id of a Theme, a long value equal by value.
package com.openpages.aurora.common.objectid;

import com.openpages.sdk.common.ObjectId;

public class ThemeId extends ObjectId {

    public ThemeId(long id) {
        super(id);
    }
}
