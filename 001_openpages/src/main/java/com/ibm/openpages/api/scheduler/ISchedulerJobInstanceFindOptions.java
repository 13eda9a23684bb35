/*
 * Adds job instance filters for job id, category and a manual flag to the base find options, each
 * as a setter and getter pair.
 */
package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.IBaseFindOptions;

public  interface ISchedulerJobInstanceFindOptions extends IBaseFindOptions{
	
	public void setJobId(Id id);
	public Id getJobId();
	
	public void setCategory(String category);
	public String getCategory();
	
	public void setIsManual(boolean isManual);
	public boolean getIsManual();
	

}
