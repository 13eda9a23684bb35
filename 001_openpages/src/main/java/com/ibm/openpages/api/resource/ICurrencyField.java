package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.configuration.ICurrency;

/**
 * This interface represents a currency type field.
 * <p>
 * Certain fields are defined as currencies, consisting of the monetary value, the local currency, the base currency and the exchange rate.
 */
public interface ICurrencyField extends IField {
	

	/**
	 * Gets the amount in base currency
	 * . 
	 * @return The base amount
	 */
	Double getBaseAmount();
	
	/**
	 * Gets the exchange Rate
	 * . 
	 * @return The exchange rate
	 */
	Double getExchangeRate();
	
	/**
	 * Gets the base currency
	 * . 
	 * @return The base currency
	 */

	ICurrency getBaseCurrency();
	

	/**
	 * Gets the amount in local currency
	 * . 
	 * @return The local amount
	 */
	Double getLocalAmount();
	
	/**
	 * Gets the local currency
	 * . 
	 * @return The local currency
	 */
	ICurrency getLocalCurrency();
	
	/**
	 * Sets the local amount
	 * . 
	 * @param localAmount The local amount
	 */
	
	void setLocalAmount(Double localAmount);
	
	/**
	 * Sets the local currency
	 * . 
	 * @param localCurrency The local currency
	 */
	
	void setLocalCurrency(ICurrency localCurrency);
	/**
	 * Sets the exchange rate
	 * . 
	 * @param exchangeRate The exchange rate
	 */
	void setExchangeRate(Double exchangeRate);
}
