package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * <p>
 * Exchange rates are associated with a given currency and have a start date, an end date and a rate.
 * </p>
 *
 */
public interface IExchangeRate {
	/**
	 * The currency that this exchange rate represents.
	 * 
	 * @return currency that this exchange rate pertains to
	 */
	public ICurrency getCurrency();

	/**
	 * Get the start date of this exchange rate.
	 * 
	 * @return start date of this exchange rate.
	 */
	public Date getStartDate();

	/**
	 * Get the end date of this exchange rate.
	 * @return end date of this exchange rate.
	 */
	public Date getEndDate();

	/**
	 * Get the rate for this exchange rate.
	 * 
	 * @return rate.
	 */
	public double getRate();

	/**
	 * Returns the id of this exchange rate.
	 *
	 * @return The id of this exchange rate.
	 */
	public Id getId();
}
