package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.Id;

/**
 * Represents a currency. A currency has the following properties:
 * <ul>
 * <li><b>CurrencyCode</b>: uniquely identifies a currency.</li>
 * <li><b>Name</b>: descriptive name for a currency. </li>
 * <li><b>Symbol</b>: characters used to represent a currency.</li>
 * <li><b>Precision</b>: indicates the number of decimal places of the values.</li>
 * <li><b>BaseCurrency</b>: boolean flag used to define if the currency is set as the base currency.</li>
 * <li><b>Enabled</b>: indicates that the currency is available for use.</li>
 * </ul>
 */
public interface ICurrency {
    
    
    /**
     * Returns the currency code used to uniquely identify a currency.
     * @return An ISOCurrencyCode
     */
    public ISOCurrencyCode getCurrencyCode();
	
    /**
     * Returns the name of the currency.
     * @return A String name of the currency
     */	
    public String getName();

    /**
     * Returns the symbol used to represent the currency.
     * @return A String representing the symbol of this currency
     */	
    public String getSymbol();
    
    /**
     * Returns the number of decimal places the data will be stored.
     * @return An int representing the number of decimal places this currency's data will be stored
     */	
    public int getPrecision();
    
    /**
     * Returns a boolean indicating whether the currency represented is set as the Base Currency.
     * @return A boolean indicating if this code is set as the base currency
     */	
    public boolean isBaseCurrency();
    
    /**
     * Returns a boolean indicating if this currency is enabled.
     * @return A boolean indicating if this currency enabled
     */	
    public boolean isEnabled();	
    
    /**
     * Returns the id of this currency.
     *
     * @return the id of this currency.
     */
    public Id getId();
 
}
