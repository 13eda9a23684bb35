// Stand-in for the platform's exchange rate: a rate of a currency valid from its start date until the next rate's.
package com.openpages.sdk.admin.currency;

import com.openpages.sdk.common.ObjectId;

import java.util.Date;

public class ExchangeRate extends ExchangeRateSummary {

    private final ObjectId exchangeRateId = new ObjectId(ObjectId.next());
    private Date endDate;

    public ObjectId getExchangeRateId() {
        return exchangeRateId;
    }

    public Date getStartDate() {
        return getAsOfDate();
    }

    /** Null while the rate is current. */
    public Date getEndDate() {
        return endDate;
    }

    void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
