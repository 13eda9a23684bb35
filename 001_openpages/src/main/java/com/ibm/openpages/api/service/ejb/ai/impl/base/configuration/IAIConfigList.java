package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import java.util.List;

/**
 * Represents a set of AI configurations retrieved by a query.
 * The list can be ordered and have a restricted number of elements be returned.  
 * 
 * @see IAIConfig
 * 
 */
public interface IAIConfigList {

	public void setConfigurations(List<IAIConfig> configurations);
	
	public List<IAIConfig> getConfigurations();
	
	/**
	 * Count of all matching rows, not just this page. Left unset when the page is empty.
	 */
	public long getTotalCount();
	
	public void setTotalCount(long totalCount);
	
	/**
	 * Start row plus the rows on this page.
	 */
	public void setReturnLastRow(long returnLastRow);

	public long getReturnLastRow();
}
