package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A job definition held by the scheduler. AbstractScheduledProcess loads it by parsing the Quartz
 * job key as a numeric id. The job class must name a subclass of AbstractScheduledProcess, and
 * ScheduleValidator.validateJob checks this by loading the class.
 * ScheduleValidator.validateJobEnabled rejects jobs that are not enabled. The id and the created
 * and modified fields have only getters. getType has no modifier but is public like every
 * interface method.
 */
public interface ISchedJobDetail {
	
	/**
	 * Returns the ID of this job
	 * 
	 * @return job id
	 */
	public Id getId();
	
	/**
	 * Returns the name of the job
	 * 
	 * @return job name
	 */
	public String getName();
	
	/**
	 * Sets the name of the job
	 * 
	 * @param jobName job name
	 */
	public void setName(String jobName);
	
	/**
	 * Returns the description of the job
	 * 
	 * @return job description
	 */
	public String getDescription();
	
	/**
	 * Sets the description of the job
	 * 
	 * @param description job description
	 */
	public void setDescription(String description);
	
	/**
	 * Returns the type of the job
	 * 
	 * @return job type
	 */
	JobDetailType getType();
	
	/**
	 * Sets the type of the job
	 * 
	 * @param jobDetailType job type
	 */
	public void setType(JobDetailType jobDetailType);
	
	/**
	 * Returns the category of the job
	 * 
	 * @return job category
	 */
	public JobDetailCategory getCategory();
	
	/**
	 * Sets the category of the job
	 * 
	 * @param jobCategory job category
	 */
	public void setCategory(JobDetailCategory jobCategory);
	
	/**
	 * Returns the class of the job
	 * 
	 * @return job class
	 */
	public String getJobClass();
	
	/**
	 * Sets the class of the job
	 * 
	 * @param jobClass job class
	 */
	public void setJobClass(String jobClass);
	
	/**
	 * Returns whether this job is enabled or not
	 * 
	 * @return indication that the job is enabled
	 */
	public boolean isEnabled();
	
	/**
	 * Sets this job enabled or disabled
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Set if the job is configurable or not
	 * 
	 * @param configurable
	 */
	public void setConfigurable(boolean configurable);
	
	/**
	 * Returns if the job is configurable or not
	 * 
	 * @return configurable
	 */
	public boolean isConfigurable();
	
	/**
	 * Returns the modified timestamp
	 * 
	 * @return modified date
	 */
	public Date getModifiedDate();
	
	/**
	 * Returns the name of the last modify user
	 * 
	 * @return modify user name
	 */
	public String getModifiedBy();
	
	/**
	 * Returns the created timestamp
	 * 
	 * @return created date
	 */
	public Date getCreatedDate();
	
	/**
	 * Returns the name of the created user
	 * 
	 * @return created user name
	 */
	public String getCreatedBy();
	
	/**
	 * Return the job configuration
	 * 
	 * @return job configuration
	 */
	public ISchedJobConfiguration getJobConfiguration();
	
	/**
	 * Sets a job configuration
	 * 
	 * @param jobConfiguration
	 */
	public void setJobConfiguration(ISchedJobConfiguration jobConfiguration);
	
	/**
	 * Returns if the job is supplied by vendor or local
	 * 
	 * @return supplied by vendor
	 */
	public boolean isSuppliedByVendor();
	
	/**
	 * Returns a list with the schedules
	 * 
	 * @return schedule list
	 */
	public List<ISchedJobSchedule> getScheduleList();
	
	/**
	 * Sets a list with schedules for this job
	 * 
	 * @param scheduleList schedule list
	 */
	public void setScheduleList(List<ISchedJobSchedule> scheduleList);

	/**
	 * Returns the data map
	 * 
	 * @return data map 
	 */
	public Map<String, Object> getData();

	/**
	 * Sets the data map
	 * 
	 * @param dataMap data map
	 */
	public void setData(Map<String, Object> dataMap);

}
