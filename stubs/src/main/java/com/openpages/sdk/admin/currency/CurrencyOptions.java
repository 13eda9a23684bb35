// Stand-in for the platform's currency query options.
package com.openpages.sdk.admin.currency;

public class CurrencyOptions {

    private boolean onlyEnabled;

    public boolean getOnlyEnabled() {
        return onlyEnabled;
    }

    public void setOnlyEnabled(boolean onlyEnabled) {
        this.onlyEnabled = onlyEnabled;
    }
}
