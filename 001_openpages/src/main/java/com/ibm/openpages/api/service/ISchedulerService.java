package com.ibm.openpages.api.service;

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

import java.util.Date;
import java.util.Optional;
import java.util.Set;

/**
 * This interface provides API to do CRUD operations on scheduler jobs and related entities.
 * <P>For code samples, please see
 * {@link com.ibm.openpages.api.scheduler.AbstractScheduledProcess} doc.
 */

public interface ISchedulerService
{
    /**
     * This method adds a new  scheduler job and job schedule to the system. It also instantiate and execute the job immediately.
     * See {@link com.ibm.openpages.api.scheduler.AbstractScheduledProcess}, to understand job configuration
     */
    public Id launchProcess(AbstractScheduledProcess process);

    /**
     * Execute a scheduler job that has already been defined
     * @param schedulerJobTypeId:   a {@link com.ibm.openpages.api.metadata.Id} object of a scheduled job definition (object of type SCHEDULER_JOB) to be executed
     *
     * <P> The scheduler job must have not been deleted yet; therefore,  deleted object cannot be executed.
     * <P> A scheduler job also must have Enabled attribute set to "True".
     * <P> To execute a scheduler job immediately, created a new job instance and start a job according to its trigger type.
     * <P> Also failed jobs may have job instances in Failed, Running or Ready state, but it should not have pending instances.
     */
    public void runJobNow(Id schedulerJobTypeId);

    /**
     * Retrieves the scheduler job definition for the given ID.
     * @param jobId         - the ID of the scheduler job definition
     *
     */
    public ISchedJobDetail getJob(Id jobId);

    /**
     * Retrieves the scheduler job definition for the given name.
     * @param name         - the name of the scheduler job definition
     *
     */
    public ISchedJobDetail getJob(String name);

    /**
     * Retrieves all visible scheduler job definitions.
     * @return a list of {@link com.ibm.openpages.api.scheduler.ISchedJobDetail} objects
     */
    public SchedulerJobList getJobs();

    /**Retrieves the list of scheduled jobs
     * @param  findOptions       -    Find Options to limit results
     * @return  a list of {@link com.ibm.openpages.api.scheduler.ISchedJobDetail} objects
     */
    public SchedulerJobList getJobs(IScheduleJobFindOptions findOptions);

  /**Retrieves the list of scheduled definitions.
     * @param jobId -         ID of the job for which schedules are required
     * @return  a list of {@link com.ibm.openpages.api.scheduler.ISchedJobSchedule} objects
     */
    public SchedulerScheduleList getSchedules(Optional<Id> jobId);

    /**Retrieves the list of job schedules based on find options.
     * @param findOptions - Find Options to limit results
     * @return  a list of {@link com.ibm.openpages.api.scheduler.ISchedJobSchedule} objects
     */
    public SchedulerScheduleList getSchedules(IScheduleJobFindOptions findOptions);

    /**
     * Retrieves the list of scheduler job instances based on the job instance id.
     * @param schedulerJobId         -     the ID of the scheduler job for which job instances are required
     */

    public SchedulerJobInstanceList getJobInstances(Id schedulerJobId);

    /**
     * Retrieves the list of scheduler job instances based on find options.
     * @param findOptions         -     find options to limit results
     */
    public SchedulerJobInstanceList getJobInstances(ISchedulerJobInstanceFindOptions findOptions);


    /**
     * Retrieves the last scheduled run of a job.
     * @param jobId            -       the ID of the scheduled job
     * @param jobName          -       the name of the scheduled job
     */
    public ISchedJobInstance getLastScheduledRun(Id jobId, String jobName);


    /**
     * Retrieves the last manual run of a job.
     * @param jobId            -       the ID of the scheduled job
     * @param jobName          -       the name of the scheduled job
     */
    public ISchedJobInstance getLastManualRun(Id jobId, String jobName);

    /** This method will create an instance of a scheduler job of a specific scheduled job, with reference to a schedule */
    public Id createJobInstance(ISchedJobDetail job, String triggerName, Id processId);


    /**
     * Creates a scheduler job definition (object of type SCHEDULER_JOB).
     *
     * @param scheduledjob      -   {@link com.ibm.openpages.api.scheduler.ISchedJobDetail} object that describes the job to be created
     * @return the Id object of the newly created scheduler job object.
     * <P> To create  scheduler job, only a new job name and the fully qualified Java Class name are required.
     * <P> Optionally use job description and version to describe the job definition uniquely.
     * <P> You can also assign this job to a <code>solutionId</code> of the assigned solution.
     * <P> You can look up <code>solutionId</code> by fetching the solution scheduler record
     * using the IQueryService.getReferenceByBusinessKey method.
     * <P> For example, the following business key is used for Audit Management scheduler records:
     * <P> TheBiggerOpenPages.Audits-5a25baba-8924-4288-a73e-8615a8004c72-AUTO_AUDIT_PROCESS_CREATION
     */
    public ISchedJobDetail createJob(ISchedJobDetail scheduledjob);


    /**This method will get scheduled job detail and all its configuration
     * @param jobId      -       the id of the job detail template to get configuration from
     * @return ISchedJobConfiguration object holding this configuration.
     */
    public ISchedJobConfiguration getJobConfiguration(Id jobId);

    /**Updates an existing job definition; that is an object of type SCHEDULER_JOB
     * . Only job name and job description attributes are changeable.
     * The job must have been published first.
     * @param scheduledjob -    Instance of ISchedJobDetail object that describes the job to be updated.
     */
    public ISchedJobDetail updateJob(ISchedJobDetail scheduledjob);

    /**
     * Schedule a job for the specified jobId with one or more schedules.
     *
     * <p>The <code>jobId</> parameter is a <code>Id</code> object for
     * a scheduler job to be executed.</p>
     * <p>The <code>name</code> parameter is name of schedule.</p>
     * <p>The <code>startDate</code> parameter is start date of schedule.</p>
     * <p>The <code>endDate</code> parameter is end date of schedule.</p>
     *
     * Must have at least one trigger. Single Run schedule will have startDate with no endDate.
     * Multiple runs will have start and end date with recurrent triggers.
     *
     * When a scheduler job is explicitly paused from Administration, the scheduler job is removed from service.
     *
     * @param jobId    - ID of the job to schedule
     * @param name     - name of the job
     * @param startDate - start date for the job
     * @param endDate  - end date for the job
     */
    public ISchedJobSchedule scheduleJob (Id jobId, String name, Date startDate, Date endDate);

    /** Schedule a job for the specified job detail id with one or more schedules.
     * <P>  schedule Date properties, and a reference to the job details id
     * @param schedule
     * @return
     */
    public ISchedJobSchedule scheduleJob(ISchedJobSchedule schedule);

    /**
     * Updates a job with the specified schedule.
     *
     * <p>The <code>jobId</> parameter is a <code>Id</code> object for
     * a scheduler job to be executed.</p>
     * <p>The <code>name</code> parameter is name of schedule.</p>
     * <p>The <code>startDate</code> parameter is start date of schedule.</p>
     * <p>The <code>endDate</code> parameter is end date of schedule.</p>
     *
     * Must have at least one trigger. Single Run schedule will have startDate with no endDate.
     * Multiple runs will have start and end date with recurrent triggers.
     *
     *
     *
     * @param scheduleId - ID of the jobschedule
     * @param name - name of the job
     * @param startDate - start date for the job
     * @param endDate - end date for the job
     */
    public ISchedJobSchedule updateJobSchedule (Id scheduleId, String name, Date startDate, Date endDate);

    /**
     * Updates a job with the specified schedule.
     *
     *
     *
     * @param schedule - ISchedJobSchedule instance to be updated in the schedule table
     */
    public ISchedJobSchedule updateJobSchedule(ISchedJobSchedule schedule);



    /**
     * Delete list of existing job schedules. Deleted ScheduleJobs cannot be retrieved or executed.
     * A previously scheduled job must be previous unscheduled; otherwise, IllegalArgumentException will be thrown.
     *
     * @param  scheduleIds - job schedules list
     *
     */
    public void deleteJobSchedules(Set<Id> scheduleIds);




    /**
     * Remove the specified job from the execution schedule
      * @param scheduledJobId - ID of the job schedule to remove
     */
    public void unscheduleJob (Id scheduledJobId );


   /**
     * Hard delete list of scheduled jobs.
     * A job cannot be deleted, if it has been executed before
     * Or if it was previously scheduled.
     * Deleted jobs are not visible in the UI but unexecutable.
     *
     *
     * @param jobIdList      -   {@link com.ibm.openpages.api.metadata.Id} list of all jobs to be set to deleted
     *
     * <P> The job can be undeleted by the administrator from the administration UI.
     */
    public void hardDeleteJobs(Set<Id> jobIdList );


    /**
     * Delete list of scheduled jobs.
     * A job cannot be deleted, if it has been executed before
     *
     * @param jobIdList      -   arrays of {@link com.ibm.openpages.api.metadata.Id} of scheduled Jobs to be deleted
     * <P> The job can be undeleted by the administrator from the administration UI.
     */
    public void deleteJobs(Set<Id> jobIdList );

    /**
     * Enable job definition for use: allow its instances to run or to be executed (i.e. to execute the job using the defined schedules)
     *
     *
     * @param jobIdList      -   arrays of {@link com.ibm.openpages.api.metadata.Id} of job definition to enable
     */
    public void enableJobs(Set<Id> jobIdList);

    /**
     * Disable job definition for use: prevent its instances from running or to be executed (i.e. to execute the job using any of defined schedules)
     *
     *
     * @param jobIdList      -   arrays of {@link com.ibm.openpages.api.metadata.Id} of job definition to disable
     */

    public void disableJobs(Set<Id> jobIdList);

}
