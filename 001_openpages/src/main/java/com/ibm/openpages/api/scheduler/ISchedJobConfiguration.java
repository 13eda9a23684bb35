package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * The configuration items of one scheduled job, looked up by field name. One add method builds an
 * item from its parts, with the job id, name, value, type and encrypted flag. The other add method
 * takes an item that is already built.
 */
public interface ISchedJobConfiguration {
	
	/**
	 * Returns the list with the job's configuration items
	 * 
	 * @return configuration items
	 */
	public List<ISchedJobConfigurationItem> getConfigurationItems();
	
	/**
	 * Returns the configuration item with the requested name
	 * 
	 * @param name configuration item name
	 * @return configuration item
	 */
	public ISchedJobConfigurationItem getConfigurationItem(String name);
	
	/**
	 * Sets a list with the configuration items
	 * 
	 * @param configurationItems configuration items
	 */
	public void setConfigurationItems(List<ISchedJobConfigurationItem> configurationItems);
	
	/**
	 * Add a new configuration item
	 * 
	 * @param jobId job id
	 * @param fieldName field name
	 * @param fieldValue field value
	 * @param fieldType field type
	 * @param encrypted encrypted
	 */
	public void addConfigurationItem(Id jobId, String fieldName, String fieldValue, String fieldType, boolean encrypted);
	
	/**
	 * Add a new configuration item
	 * 
	 * @param configurationItem configuration item to be added
	 */	
	public void addConfigurationItem(ISchedJobConfigurationItem configurationItem);
	
	/**
	 * Clones the current ISchedJobConfiguration object.
	 * 
	 * @return a clone of the object.
	 */
	public ISchedJobConfiguration clone();
	
}
