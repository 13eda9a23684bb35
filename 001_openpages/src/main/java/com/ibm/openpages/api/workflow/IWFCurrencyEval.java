package com.ibm.openpages.api.workflow;

/**
 * Currency code, amount and rate are each eval units, so any of them can be computed instead of
 * fixed.
 */
public interface IWFCurrencyEval extends IWFEvalUnit {
    /**
     * A code for a local currency from ISO Standard 4217,
     * e.g. AUD, USD. The currency must be one of the
     * enabled currencies from Administration console.
     */
    IWFEvalUnit getLocalCurrency();

    void setLocalCurrency(IWFEvalUnit localCurrency);

    /**
     * The numeric amount in the local currency
     * e.g. 1000.0
     */
    IWFEvalUnit getLocalAmount();

    void setLocalAmount(IWFEvalUnit localAmount);

    /**
     * Exchange rate that reflects an amount in local currency as an amount in a Base currency
     */
    IWFEvalUnit getExchangeRate();

    void setExchangeRate(IWFEvalUnit exchangeRate);
}
