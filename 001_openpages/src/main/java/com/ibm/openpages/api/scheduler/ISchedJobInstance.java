package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * One recorded run of a job, created in AbstractScheduledProcess.execute(). The process id links
 * the record to the launched process. Every field is read-only.
 */
public interface ISchedJobInstance {
	
	/**
	 * Returns the id of this job instance
	 * 
	 * @return job instance id
	 */
	public Id getId();
	
	/**
	 * Returns the id of the job
	 * 
	 * @return job id 
	 */
	public Id getJobId();
	
	/**
	 * Returns the id of the job schedule
	 * 
	 * @return job schedule id
	 */
	public Id getJobScheduleId();
	
	/**
	 * Returns the process id for this job
	 * 
	 * @return process id
	 */
	public Id getJobInstanceProcId();
	
	/**
	 * Returns the modified timestamp
	 * 
	 * @return modified date
	 */
	public Date getModifiedDate();
	
	/**
	 * Returns the created timestamp
	 * 
	 * @return created date
	 */
	public Date getCreatedDate();
	
}
