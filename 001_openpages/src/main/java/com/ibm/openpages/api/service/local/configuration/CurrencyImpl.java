/*
 * Exposes an SDK currency record through the ICurrency interface, reading each value from the
 * wrapped record on every call rather than keeping copies.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyId;

public class CurrencyImpl implements ICurrency {

	private Currency currency;
	
	
	
	public CurrencyImpl(Currency currency) {
		// A null currency is rejected here, and the field is assigned nowhere else, so the getters
		// can use it without their own null checks.
		Check.checkNotNull(currency,"currency cannot be null.");
		this.currency = currency;
	}

	@Override
	public ISOCurrencyCode getCurrencyCode() {
		String isoCode = this.currency.getIsoCode();
		// The stored ISO code string must match an ISOCurrencyCode constant exactly, or valueOf
		// throws IllegalArgumentException.
		return ISOCurrencyCode.valueOf(isoCode);
	}

	@Override
	public String getName() {
		return this.currency.getName();
	}

	@Override
	public String getSymbol() {
		return this.currency.getSymbol();
	}

	@Override
	public int getPrecision() {
		// Precision is the number of fraction digits; for example, 2 allows amounts such as 10.25.
		return this.currency.getFractionDigits();
	}

	@Override
	public boolean isBaseCurrency() {
		return this.currency.getIsBase();
	}

	@Override
    public boolean isEnabled() {
        return this.currency.getIsEnabled();
    }

    @Override
	public Id getId() {
		return Helper.convert(this.currency.getCurrencyId());
	}
	
	/**
	 * Package-private accessor for the raw SDK id, for code in this package that needs it instead
	 * of the converted Id.
	 */
	CurrencyId getCurrencyId() {
	    return this.currency.getCurrencyId();
	}

}
