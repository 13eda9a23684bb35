package com.ibm.openpages.api.service.ejb.scheduler;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.ISchedJobInstance;
import com.ibm.openpages.api.scheduler.ISchedJobSchedule;
import com.ibm.openpages.api.scheduler.IScheduleJobFindOptions;
import com.ibm.openpages.api.scheduler.ISchedulerJobInstanceFindOptions;
import com.ibm.openpages.api.scheduler.SchedulerJobInstanceList;
import com.ibm.openpages.api.scheduler.SchedulerJobList;
import com.ibm.openpages.api.scheduler.SchedulerScheduleList;
import com.ibm.openpages.api.service.ejb.scheduler.impl.SchedulerServiceException;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.ProcessId;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

/**
 * The ISchedulerService interface represents a service to access
 * Scheduler APIs.
 * <p>
 * Each method of the service requires an Access Token to execute.
 * </p>
 */

public interface ISchedulerService extends Service
{
  /**
   * 
   * @param token Authentication token for this operation
   * @param externalProcess External process to be launched 
   * @return ProcessId of the launched process
   * @throws SchedulerServiceException in event of any exception
   */
  ProcessId launchProcess(AuroraAccessToken token, AbstractScheduledProcess externalProcess)
  throws SchedulerServiceException;
  
  /**
   * Run an existing Job on demand
   * @param token 
   * @param jobId 
   * @throws SchedulerServiceException
   */
  void runJobNow(AuroraAccessToken token, Id jobId) throws SchedulerServiceException;

  /**
   * Retrieve a Job given the Id
   * @param token Authentication token for this operation
   * @param jobId ID for the job
   * @return Job Detail Object
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobDetail getJob(AuroraAccessToken token, Id jobId) throws SchedulerServiceException;
  
  /** 
  * Retrieve a Job given the name
  * @param token Authentication token for this operation
  * @param jobName Name of the job
  * @return Job Detail Object
  * @throws SchedulerServiceException in event of any exception
 */
 ISchedJobDetail getJob(AuroraAccessToken token, String jobName) throws SchedulerServiceException;

  
  /**
  * Retrieve the list of available Jobs
  * @param token Authentication token for this operation
  * @return SchedulerJobList
  * @throws SchedulerServiceException in event of any exception
  */
  SchedulerJobList getJobs(AuroraAccessToken token)
    throws SchedulerServiceException;
  
  /**
  * Retrieve the list of Jobs
  * @param token Authentication token for this operation
  * @param filters Criteria to filter the jobs
  * @return SchedulerJobList
  * @throws SchedulerServiceException in event of any exception
  */
  SchedulerJobList getJobs(AuroraAccessToken token, IScheduleJobFindOptions filters)
    throws SchedulerServiceException;
  
  /**
  * Retrieve the list of schedules
  * @param token Authentication token for this operation
  * @param jobId Retrieve the schedules defined for the given Job ID
  * @return SchedulerScheduleList
  * @throws SchedulerServiceException in event of any exception
  */
  SchedulerScheduleList getSchedules(AuroraAccessToken token, Optional<Id> jobId) throws SchedulerServiceException;
  
  /**
  * Retrieve the list of schedules
  * @param token Authentication token for this operation
  * @param filters Criteria to filter the schedules
  * @return SchedulerScheduleList
  * @throws SchedulerServiceException in event of any exception
  */
  SchedulerScheduleList getSchedules(AuroraAccessToken token, IScheduleJobFindOptions filters)
      throws SchedulerServiceException;
  
  /**
  * Retrieve the job instances
  * @param token Authentication token for this operation
  * @param jobId Retrieve all the job instances for the given defined job
  * @return SchedulerJobInstanceList
  * @throws SchedulerServiceException in event of any exception
  */
  SchedulerJobInstanceList getJobInstances(AuroraAccessToken token, Id jobId)
    throws SchedulerServiceException;
  
  /**
  * Retrieve the job instances
  * @param token Authentication token for this operation
  * @param filter Criteria to filter the job instances
  * @return SchedulerJobInstanceList
  * @throws SchedulerServiceException in event of any exception
  */
  SchedulerJobInstanceList getJobInstances(AuroraAccessToken token, ISchedulerJobInstanceFindOptions filter)
    throws SchedulerServiceException;
  
  /**
   * Retrieve the job configuration 
   * @param token
   * @param jobId
   * @return ISchedJobConfiguration
   * @throws SchedulerServiceException
   */
  ISchedJobConfiguration getJobConfiguration(AuroraAccessToken token, Id jobId) throws SchedulerServiceException;
	
  /**
   * Retrieve the last run (non manual) job instance for the specified Job
   * @param token Authentication token for this operation
   * @param jobId Retrieve the job instance for this Job Id
   * @param category The category of the last job
   * @return ISchedJobInstance
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobInstance getLastScheduledRun(AuroraAccessToken token, Id jobId, String category) throws SchedulerServiceException;
  
  /**
   * Retrieve the last run (manual run) job instance for the specified Job
   * @param token Authentication token for this operation
   * @param jobId Retrieve the job instance for this Job Id
   * @param category The category of the last job
   * @return ISchedJobInstance
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobInstance getLastManualRun(AuroraAccessToken token, Id jobId, String category) throws SchedulerServiceException;
  
  /**
   * Records a run of the given job as a job instance, with the name of the trigger that fired it
   * and the Id of its process. Unlike the lookups, it takes the full job detail, not a job Id. The
   * bean runs it in a REQUIRED transaction, so the record joins the caller's transaction when
   * there is one.
   */
  ISchedJobInstance createJobInstance(AuroraAccessToken token, ISchedJobDetail jobDetail, String triggerName, Id processId) 
    throws SchedulerServiceException;
  
  /**
   * Create a Scheduled Job
   * @param token Authentication token for this operation
   * @param jobDetails Represents the details of the scheduled job
   * @return ISchedJobDetail
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobDetail createJob(AuroraAccessToken token, ISchedJobDetail jobDetails)
    throws SchedulerServiceException;
  
  /**
   * Update a Scheduled Job
   * @param token Authentication token for this operation
   * @param jobDetails Represents the details of the scheduled job
   * @return ISchedJobDetail
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobDetail updateJob(AuroraAccessToken token, ISchedJobDetail jobDetails)
    throws SchedulerServiceException;
  
  /**
   * Schedule for a given Job.
   * @param token Authentication token for this operation
   * @param jobDetailId pre-defined Job mapped to the schedule
   * @param cronExpression Cron expression of the schedule
   * @param startAt
   * @param endAt
   * @return ISchedJobSchedule
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobSchedule scheduleJob(AuroraAccessToken token, Id jobDetailId, String cronExpression, Date startAt, Date endAt)
    throws SchedulerServiceException;
  
  /**
   * Schedule for a given Job.
   * @param token Authentication token for this operation
   * @param schedule ISchedJobSchedule representation
   * @return ISchedJobSchedule
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobSchedule scheduleJob(AuroraAccessToken token, ISchedJobSchedule schedule)
    throws SchedulerServiceException;
  
  /**
   * Remove a schedule
   * @param token Authentication token for this operation
   * @param jobScheduleId The schedule to be removed
   * @throws SchedulerServiceException in event of any exception
   */
  void unscheduleJob(AuroraAccessToken token, Id jobScheduleId)
    throws SchedulerServiceException;
  
  /**
   * Update a Job Schedule 
   * @param token Authentication token for this operation
   * @param jobScheduleId The schedule to be updated
   * @param cronExpression The updated Cron expression.
   * @param startAt
   * @param endAt
   * @return ISchedJobSchedule
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobSchedule updateJobSchedule(AuroraAccessToken token, Id jobScheduleId, String cronExpression, Date startAt, Date endAt)
    throws SchedulerServiceException;
  
  /**
   * Update a Job Schedule 
   * @param token Authentication token for this operation
   * @param schedule The schedule to be updated
   * @return ISchedJobSchedule
   * @throws SchedulerServiceException in event of any exception
   */
  ISchedJobSchedule updateJobSchedule(AuroraAccessToken token, ISchedJobSchedule schedule)
    throws SchedulerServiceException;
  
  /**
   * Delete/remove the schedules 
   * @param token Authentication token for this operation
   * @param jobScheduleIds The schedules to be deleted
   * @throws SchedulerServiceException in event of any exception
   */
  void deleteJobSchedules(AuroraAccessToken token, Set<Id> jobScheduleIds) throws SchedulerServiceException;

  /**
   * Enable the Jobs
   * @param token
   * @param jobIds
   * @throws SchedulerServiceException
   */
  void enableJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException;

  /**
   * Disable the Jobs
   * @param token
   * @param jobIds
   * @throws SchedulerServiceException
   */
  void disableJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException;
  
  /**
   * Hard delete the Jobs
   * @param token
   * @param jobIds
   * @throws SchedulerServiceException
   */
  void hardDeleteJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException;
  
  /**
   * Soft delete the Jobs
   * @param token
   * @param jobIds
   * @throws SchedulerServiceException
   */
  void deleteJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException;
  
  
}
