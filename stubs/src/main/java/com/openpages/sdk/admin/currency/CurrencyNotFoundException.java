// Stand-in for the platform's CurrencyNotFoundException: no currency has the given id or ISO code.
package com.openpages.sdk.admin.currency;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Collections;

public class CurrencyNotFoundException extends OpenpagesException {

    public CurrencyNotFoundException(Object idOrCode) {
        super(-1101L, "No currency {0}.", Collections.singletonList(idOrCode), null);
    }
}
