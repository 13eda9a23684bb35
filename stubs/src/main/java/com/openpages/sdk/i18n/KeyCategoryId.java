// Stand-in for the platform's application string key category id: a long value, equal by value.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class KeyCategoryId extends ObjectId {

    public KeyCategoryId(long id) {
        super(id);
    }
}
