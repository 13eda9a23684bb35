package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * A schedule that attaches a cron expression and an optional start and end time to a job.
 * ScheduleValidator.validateSchedule checks the name and the cron expression. It also checks that
 * the end is not before the start and that a firing falls before the day after the end. When
 * interval limiting is on, it requires consecutive firings to be at least an hour apart. The fire
 * times and the summary have only getters.
 */
public interface ISchedJobSchedule {
	
	/**
	 * Returns the ID of the schedule
	 * 
	 * @return schedule id
	 */
	public Id getId();
	
	/**
	 * Returns the name of the schedule
	 * 
	 * @return schedule name
	 */
	public String getName();
	
	/**
	 * Sets the name of the schedule
	 * 
	 * @param name schedule name
	 */
	public void setName(String name);
	
	/**
	 * Returns the description of the schedule
	 * 
	 * @return job description
	 */
	public String getDescription();
	
	/**
	 * Sets the description of the schedule
	 * 
	 * @param description job description
	 */
	public void setDescription(String description);
	
	/**
	 * Returns the ID of the job to which this schedule belongs
	 * 
	 * @return job id
	 */
	public Id getJobId();
	
	/**
	 * Sets the ID of the job to which this schedule belongs
	 * 
	 * @param jobId job id
	 */
	public void setJobId(Id jobId);
	
	/**
	 * Returns the trigger name
	 * 
	 * @return trigger name
	 */
	public String getTriggerName();
	
	/**
	 * Sets the trigger name
	 * 
	 * @param triggerName trigger name
	 */
	public void setTriggerName(String triggerName);
	
	/**
	 * Returns the trigger category
	 * 
	 * @return trigger category
	 */
	public String getTriggerCategory();
	
	/**
	 * Sets the trigger category
	 * 
	 * @param triggerCategory trigger category
	 */
	public void setTriggerCategory(String triggerCategory);
	
	/**
	 * Returns the modified timestamp
	 * 
	 * @return modified date
	 */
	public Date getModifiedDate();
	
	/**
	 * Returns the name of the modify user
	 * 
	 * @return modify user name
	 */
	public String getModifiedBy();
	
	/**
	 * Returns the next fire time
	 * 
	 * @return next fire time
	 */
	public Date getNextFireTime();
	
	/**
	 * Returns the previous fire time
	 * 
	 * @return previous fire time
	 */
	public Date getPreviousFireTime();
	
	/**
	 * Sets the cron expression
	 * 
	 * @param cronExpression cron expression
	 */
	public void setCronExpression(String cronExpression);
	
	/**
	 * Returns the cron expression
	 * 
	 * @return cron expression
	 */
	public String getCronExpression();
	
	/**
	 * Returns the expression summary in a readable format
	 * 
	 * @return expression summary
	 */
	public String getExpressionSummary();
	
	/**
	 * Returns the start time
	 * 
	 * @return start time
	 */
	public Date getStartTime();
	
	/**
	 * Sets the start time
	 * 
	 * @param startTime start time
	 */
	public void setStartTime(Date startTime);
	
	/**
	 * Returns the end time
	 * 
	 * @return end time
	 */
	public Date getEndTime();
	
	/**
	 * Sets the end time
	 * 
	 * @param endTime end time
	 */
	public void setEndTime(Date endTime);
	
	/**
	 * Clones the current ISchedJobSchedule object.
	 * 
	 * @return a clone of the object.
	 */
	public ISchedJobSchedule clone();
}
