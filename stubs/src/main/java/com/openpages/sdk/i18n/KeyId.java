// Stand-in for the platform's application string key id: a long value, equal by value.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class KeyId extends ObjectId {

    public KeyId(long id) {
        super(id);
    }
}
