/*
 * Adds scheduler job filters for category, job id, job class, job name and enabled or disabled
 * inclusion to the base find options, each as a setter and getter pair.
 */
package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.IBaseFindOptions;

public interface IScheduleJobFindOptions extends IBaseFindOptions {
		
	public void setCategory(String category);
	public String getCategory();
	
	public void setJobId(Id id);
	public Id getJobId();
	
	public void setJobClass(String jobClass);
	public String getJobClass();
	
	public void setJobName(String jobName);
	public String getJobName();
	
	/**
	 * The enabled flag is a boxed Boolean and can be left null, unlike the primitive disabled
	 * flag.
	 */
	public void setIncludeEnabledJobs(Boolean includeEnabledJobs);
	public Boolean getIncludeEnabledJobs();
	public void setIncludeDisabledJobs(boolean includeDisabledJobs);
	public boolean getIncludeDisabledJobs();
	
}
