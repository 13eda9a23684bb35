package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.ibm.openpages.api.rule.IBaseFindOptions;

/**
 * Represents the options to use when retrieving a list of AI configurations
 * 
 * @see IAIConfigList
 */

public interface IAIConfigFindOptions extends IBaseFindOptions {
	
    /**
     * Sets the name that a configuration must match exactly.
     * @param  name the configuration name to match
     */    
	public void setName(String name);
	
    /**
     * Gets the name that a configuration must match exactly.
     * @return String the configuration name to match
     */    
	public String getName();
	
    /**
     * Get the string used to search substring from configuration name, objectType and configJson.
     * @return string used to search
     */
	public String getQuickFilter();
	    
    /**
     * Sets the string used to search substring from configuration name, objectType and configJson.
     * @param  quickFilter the  string used to search 
     */
	public void setQuickFilter(String quickFilter);
	
	/**
	 * Sets the name of the Business object to match for this configuration
     * @param  objectTypeName the  string used to search 
	 */
	public void setObjectTypeName(String objectTypeName);

	/**
	 * Gets the name of the Business object to match for this configuration
	 * @return the name of the business object
	 */
	public String getObjectTypeName();

	/**
	 * Sets the name of the input field of the Business object to match for this configuration
	 * @param inputFieldName the input field name
	 */
	public void setInputFieldName(String inputFieldName);
	
	/**
	 * Gets the name of the input field of the Business object to match for this configuration
	 * @return the input field name
	 */
	public String getInputFieldName();

	/**
	 * Returns whether only AI configurations that have been completely configured should be returned.
	 * @return if fully configured only
	 */
	boolean getReadyOnly();

	/**
	 * Sets whether only AI configurations that have been completely configured should be returned.
	 * @param readyOnly if the configuration was fully configured
	 */
	void setReadyOnly(boolean readyOnly);
	
}
