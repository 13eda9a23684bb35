// Stand-in for the platform's exchange rate query options.
package com.openpages.sdk.admin.currency;

public class ExchangeRateOptions {

    private boolean onlyEnabled;

    public boolean getOnlyEnabled() {
        return onlyEnabled;
    }

    public void setOnlyEnabled(boolean onlyEnabled) {
        this.onlyEnabled = onlyEnabled;
    }
}
