package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;

/**
 * One named, typed setting of a scheduled job. The value is held as a string whatever the field
 * type is. The encrypted flag is kept per item, and the job id links the item back to its job.
 */
public interface ISchedJobConfigurationItem {
	
	/**
	 * Returns the id of this configuration item
	 * 
	 * @return configuration item id
	 */
	public Id getId();
	
	/**
	 * Returns the id of the job this configuration item belongs to
	 * 
	 * @return job id
	 */
	public Id getJobId();
	
	/**
	 * Sets the job id this configuration item belongs to
	 * 
	 * @param jobId job id
	 */
	public void setJobId(Id jobId);
	
	/**
	 * Returns the name of the configuration item
	 * 
	 * @return configuration item name
	 */
	public String getFieldName();
	
	/**
	 * Sets the field name of the configuration item
	 * 
	 * @param fieldName configuration item name
	 */
	public void setFieldName(String fieldName);
	
	/**
	 * Returns the type of the configuration item
	 * 
	 * @return configuration item type
	 */
	public String getFieldType();
	
	/**
	 * Sets the type of the configuration item
	 * 
	 * @param fieldType configuration item type
	 */
	public void setFieldType(String fieldType);
	
	/**
	 * Returns the value of the configuration item
	 * 
	 * @return configuration item value
	 */
	public String getFieldValue();
	
	/**
	 * Sets the value of the configuration item
	 * 
	 * @param fieldValue configuration item value
	 */
	public void setFieldValue(String fieldValue);
	
	/**
	 * Returns whether this configuration item is encrypted or not
	 * 
	 * @return encrypted
	 */
	public boolean isEncrypted();
	
	/**
	 * Sets whether this configuration item is encrypted
	 * 
	 * @param encrypted configuration item encrypted
	 */
	public void setEncrypted(boolean encrypted);
	
	/**
	 * Clones the current ISchedJobConfigurationItem object.
	 * 
	 * @return a clone of the object.
	 */
	public ISchedJobConfigurationItem clone();
	
}
