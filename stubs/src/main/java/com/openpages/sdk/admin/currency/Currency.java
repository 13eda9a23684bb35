// Stand-in for the platform's currency: ISO code, name, symbol, decimals, and whether it is enabled or the base.
package com.openpages.sdk.admin.currency;

import java.io.Serializable;

public class Currency implements Serializable {

    private final CurrencyId currencyId;
    private final String isoCode;
    private final String name;
    private final String symbol;
    private final int fractionDigits;
    private final boolean base;
    private boolean enabled;

    public Currency(CurrencyId currencyId, String isoCode, String name, String symbol, int fractionDigits,
            boolean base, boolean enabled) {
        this.currencyId = currencyId;
        this.isoCode = isoCode;
        this.name = name;
        this.symbol = symbol;
        this.fractionDigits = fractionDigits;
        this.base = base;
        this.enabled = enabled;
    }

    public CurrencyId getCurrencyId() {
        return currencyId;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    public boolean getIsBase() {
        return base;
    }

    public boolean getIsEnabled() {
        return enabled;
    }

    void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
