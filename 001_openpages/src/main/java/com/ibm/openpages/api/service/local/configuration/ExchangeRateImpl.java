/*
 * Presents an SDK exchange rate record together with its currency as an IExchangeRate. One
 * constructor wraps an existing record and its currency, and the other builds a new record from a
 * rate and a date. Every getter except getCurrency reads through to the record; the currency is
 * held separately.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.IExchangeRate;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.admin.currency.ExchangeRate;

import java.util.Date;

public class ExchangeRateImpl implements IExchangeRate {

	private ExchangeRate exchangeRate;
	private ICurrency currency;
		
	ExchangeRateImpl(ExchangeRate exchangeRate, ICurrency currency) {
		Check.checkNotNull(exchangeRate,"exchangeRate cannot be null.");
		Check.checkNotNull(currency,"currency cannot be null.");
		this.exchangeRate = exchangeRate;
		this.currency = currency;
	}
	
	/**
	 * The date is stored as the record's as-of date, and the start and end dates read by the
	 * getters are not set here. The rate is not checked, so zero or negative values pass.
	 */
	ExchangeRateImpl(ICurrency currency, double rate, Date startDate) {
		Check.checkNotNull(currency,"currency cannot be null.");
		ExchangeRate exchangeRate = new ExchangeRate();
		exchangeRate.setRate(rate);
		exchangeRate.setAsOfDate(startDate);
		this.exchangeRate = exchangeRate;
		this.currency = currency;
	}

	@Override
	public ICurrency getCurrency() {
		return currency;
	}

	@Override
	public Date getStartDate() {
		return exchangeRate.getStartDate();
	}

	@Override
	public Date getEndDate() {
		return exchangeRate.getEndDate();
	}

	@Override
	public double getRate() {
		return exchangeRate.getRate();
	}

	@Override
	public Id getId() {
		return Helper.convert(exchangeRate.getExchangeRateId());
	}
}
