/*
 * Declares the same scheduler operations as ISchedulerService, but none of the signatures carries
 * an AuroraAccessToken, so the caller's identity is not passed per call. The parameters and return
 * types otherwise mirror that interface, including the paired overloads that take either Ids or
 * whole job and schedule objects. It declares only signatures.
 */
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
import com.openpages.sdk.admin.process.ProcessId;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

public interface ISchedulerServiceDelegate
{

  ProcessId launchProcess(AbstractScheduledProcess externalProcess)
      throws SchedulerServiceException;

  /**
   * Two lookups of a single job: one by its Id, one by its name.
   */
  ISchedJobDetail getJob(Id jobId) throws SchedulerServiceException;
  
  ISchedJobDetail getJob(String jobName) throws SchedulerServiceException;
  
  /**
   * The no-argument form returns the full list of jobs; the overload below narrows it with find
   * options.
   */
  SchedulerJobList getJobs() throws SchedulerServiceException;
  
  SchedulerJobList getJobs(IScheduleJobFindOptions filters)
    throws SchedulerServiceException;
  
  /**
   * Takes an Optional rather than a nullable Id; what an empty Optional selects is left to the
   * implementation.
   */
  SchedulerScheduleList getSchedules(Optional<Id> jobId) throws SchedulerServiceException;

  SchedulerScheduleList getSchedules(IScheduleJobFindOptions filters)
      throws SchedulerServiceException;
  
  SchedulerJobInstanceList getJobInstances(Id jobId)
    throws SchedulerServiceException;
  
  SchedulerJobInstanceList getJobInstances(ISchedulerJobInstanceFindOptions filters)
    throws SchedulerServiceException;
  
  /**
   * category means the same as in ISchedulerService.getLastScheduledRun; getLastManualRun below is
   * the manual-run counterpart.
   */
  ISchedJobInstance getLastScheduledRun(Id jobId, String category) throws SchedulerServiceException;
  
  ISchedJobInstance getLastManualRun(Id jobId, String category) throws SchedulerServiceException;

  /**
   * Takes the job detail itself, not its Id, plus the trigger name and the process Id of the run
   * being recorded.
   */
  ISchedJobInstance createJobInstance(ISchedJobDetail jobDetail, String triggerName, Id processId) 
  throws SchedulerServiceException;

  /**
   * Returns a job detail object of its own rather than promising to hand back the argument, so
   * callers should use the returned value.
   */
  ISchedJobDetail createJob(ISchedJobDetail jobDetails) throws SchedulerServiceException;

  ISchedJobDetail updateJob(ISchedJobDetail jobDetails)
  throws SchedulerServiceException;
  
  void runJobNow(Id jobId)
  throws SchedulerServiceException;

  ISchedJobConfiguration getJobConfiguration(Id jobDetailId) throws SchedulerServiceException;

  /**
   * Schedules an existing job from a cron expression and a start and end date; the overload
   * further down takes a whole ISchedJobSchedule instead.
   */
  ISchedJobSchedule scheduleJob(Id jobDetailId, String cronExpression,
      Date startAt, Date endAt) throws SchedulerServiceException;


  void unscheduleJob(Id jobScheduleId)
      throws SchedulerServiceException;

  ISchedJobSchedule updateJobSchedule(Id jobScheduleId,
      String cronExpression, Date startAt, Date endAt)
      throws SchedulerServiceException;

  /**
   * Removes several schedules in one call instead of calling unscheduleJob once per Id.
   */
  void deleteJobSchedules(Set<Id> jobScheduleIds) throws SchedulerServiceException;

  ISchedJobSchedule scheduleJob(ISchedJobSchedule schedule)
      throws SchedulerServiceException;

  ISchedJobSchedule updateJobSchedule(ISchedJobSchedule schedule)
      throws SchedulerServiceException;

  void enableJobs(Set<Id> jobIds) throws SchedulerServiceException;

  void disableJobs(Set<Id> jobIds) throws SchedulerServiceException;

  /**
   * Per ISchedulerService, this is the hard delete and deleteJobs below is the soft delete.
   */
  void hardDeleteJobs(Set<Id> jobIds) throws SchedulerServiceException;

  void deleteJobs(Set<Id> jobIds) throws SchedulerServiceException;
  
}
