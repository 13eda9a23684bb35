// Stand-in for the platform's locale id: a long value, equal by value.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class LocaleId extends ObjectId {

    public LocaleId(long id) {
        super(id);
    }
}
