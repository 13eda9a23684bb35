// Stand-in for the platform's exchange rate input: a currency, its rate to the base currency and the date it applies from.
package com.openpages.sdk.admin.currency;

import java.io.Serializable;
import java.util.Date;

public class ExchangeRateSummary implements Serializable {

    private CurrencyId currencyId;
    private double rate;
    private Date asOfDate;

    public CurrencyId getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(CurrencyId currencyId) {
        this.currencyId = currencyId;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public Date getAsOfDate() {
        return asOfDate;
    }

    public void setAsOfDate(Date asOfDate) {
        this.asOfDate = asOfDate;
    }
}
