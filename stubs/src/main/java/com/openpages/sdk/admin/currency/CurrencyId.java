// Stand-in for the platform's currency id: a long value, equal by value.
package com.openpages.sdk.admin.currency;

import com.openpages.sdk.common.ObjectId;

public class CurrencyId extends ObjectId {

    public CurrencyId(long id) {
        super(id);
    }
}
