// Stand-in for the platform's ExchangeRateException: a currency has no exchange rate for the given date.
package com.openpages.sdk.admin.currency;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;

public class ExchangeRateException extends OpenpagesException {

    public ExchangeRateException(Object currency, Object date) {
        super(-1102L, "No exchange rate of currency {0} on {1}.", Arrays.asList(currency, date), null);
    }
}
