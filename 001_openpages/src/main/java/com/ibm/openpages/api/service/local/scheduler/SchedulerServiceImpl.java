/*
 * Exposes scheduler operations to a session-bound caller by forwarding each one to a scheduler
 * delegate that is created on first use and then reused. These operations cover launching
 * processes, creating, updating and scheduling jobs, enabling, disabling and deleting them, and
 * querying jobs, schedules and instances. Each overridden operation gets the delegate through
 * getServiceDelegate, passes its arguments to the delegate method of the same name, and translates
 * failures. A SchedulerServiceException becomes a SchedulerException through rethrow, keeping its
 * error code and parameters. Any other exception is wrapped in an OpenPagesException whose message
 * names the operation.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.ISchedJobInstance;
import com.ibm.openpages.api.scheduler.ISchedJobSchedule;
import com.ibm.openpages.api.scheduler.IScheduleJobFindOptions;
import com.ibm.openpages.api.scheduler.ISchedulerJobInstanceFindOptions;
import com.ibm.openpages.api.scheduler.SchedulerException;
import com.ibm.openpages.api.scheduler.SchedulerJobInstanceList;
import com.ibm.openpages.api.scheduler.SchedulerJobList;
import com.ibm.openpages.api.scheduler.SchedulerScheduleList;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.ejb.scheduler.ISchedulerServiceDelegate;
import com.ibm.openpages.api.service.ejb.scheduler.client.SchedulerServiceFactory;
import com.ibm.openpages.api.service.ejb.scheduler.impl.SchedulerServiceException;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.Date;
import java.util.Optional;
import java.util.Set;

public class SchedulerServiceImpl extends BaseService implements ISchedulerService, Serializable
{
	private static final long serialVersionUID = 864473702660703973L;

	/**
	 * Null until the first operation calls getServiceDelegate, which stores the delegate here;
	 * later calls on the same instance reuse it.
	 */
	private ISchedulerServiceDelegate delegate = null;

	public SchedulerServiceImpl(OpenpagesSession session)
	{
		super(session);
	}

	@Override
	public Id launchProcess(AbstractScheduledProcess process)
	{
		try
		{
			// Unlike most operations, the delegate's result is not returned as is but passed
			// through Helper.convert to produce the Id handed back to the caller.
			return Helper.convert(getServiceDelegate().launchProcess(process));
		}
		catch (SchedulerServiceException e)
		{
			// The SchedulerServiceException catch must come before the generic one, or the error
			// code would be lost inside a plain OpenPagesException; rethrow only builds the
			// exception, so the throw keyword here is what ends the method.
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			// An OpenPagesException from getServiceDelegate is unchecked, so it also lands in this
			// catch and becomes the cause of a new OpenPagesException carrying this operation's
			// message.
			throw new OpenPagesException("Failed to launch scheduled process", e);
		}
	}

	@Override
	public void runJobNow(Id jobId)
	{
		try
		{
			getServiceDelegate().runJobNow(jobId);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to start the job", e);
		}
	}

	@Override
	public ISchedJobDetail getJob(Id jobId)
	{
		try
		{
			return getServiceDelegate().getJob(jobId);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to fetch scheduler job", e);
		}
	}

	@Override
	public ISchedJobDetail getJob(String name)
	{
		try
		{
			return getServiceDelegate().getJob(name);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to fetch scheduler job", e);
		}
	}

	@Override
	public Id createJobInstance(ISchedJobDetail jobDetail, String triggerName, Id processId)
	{
		try
		{
			// The delegate returns the created instance, but only its Id reaches the caller.
			return getServiceDelegate().createJobInstance(jobDetail, triggerName, processId).getId();
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to create scheduler job instance", e);
		}
	}

	@Override
	public ISchedJobDetail createJob(ISchedJobDetail jobDetails)
	{
		try
		{
			return getServiceDelegate().createJob(jobDetails);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to create scheduler job", e);
		}
	}

	@Override
	public ISchedJobDetail updateJob(ISchedJobDetail jobDetails)
	{
		try
		{
			return getServiceDelegate().updateJob(jobDetails);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to create scheduler job", e);
		}
	}

	@Override
	public ISchedJobSchedule scheduleJob(Id jobDetailId, String scheduleExpr, Date startAt, Date endAt)
	{
		try
		{
			// The expression, start and end dates are passed through unchanged; this class does
			// not check them.
			return getServiceDelegate().scheduleJob(jobDetailId, scheduleExpr, startAt, endAt);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to schedule job", e);
		}
	}

	@Override
	public ISchedJobSchedule scheduleJob(ISchedJobSchedule scheduleJob)
	{
		try
		{
			return getServiceDelegate().scheduleJob(scheduleJob);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to schedule job", e);
		}
	}

	@Override
	public ISchedJobSchedule updateJobSchedule(Id createdJobId, String schedule, Date startDate, Date endDate)
	{
		try
		{
			// Takes the same kind of arguments as scheduleJob, but goes to the delegate's update
			// call for an existing job.
			return getServiceDelegate().updateJobSchedule(createdJobId, schedule, startDate, endDate);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to update job schedule", e);
		}
	}

	@Override
	public ISchedJobSchedule updateJobSchedule(ISchedJobSchedule js)
	{
		try
		{
			return getServiceDelegate().updateJobSchedule(js);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to update job schedule", e);
		}
	}

	@Override
	public ISchedJobConfiguration getJobConfiguration(Id jobId)
	{
		try
		{
			return getServiceDelegate().getJobConfiguration(jobId);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of sorted job schedules", e);
		}
	}

	@Override
	public void deleteJobSchedules(Set<Id> jobScheduleIds)
	{
		try
		{
			// The set is handed to the delegate as is; an empty or null set is not checked here.
			getServiceDelegate().deleteJobSchedules(jobScheduleIds);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to soft delete job schedules", e);
		}
	}

	@Override
	public void unscheduleJob(Id jobDetailId)
	{
		try
		{
			getServiceDelegate().unscheduleJob(jobDetailId);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to update job schedule", e);
		}
	}

	@Override
	public SchedulerJobList getJobs()
	{
		try
		{
			return getServiceDelegate().getJobs();
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of jobs", e);
		}
	}

	@Override
	public SchedulerJobList getJobs(IScheduleJobFindOptions findOptions)
	{
		try
		{
			return getServiceDelegate().getJobs(findOptions);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of jobs", e);
		}
	}

	@Override
	public SchedulerScheduleList getSchedules(Optional<Id> jobDetailId)
	{
		try
		{
			// The Optional is forwarded without being unwrapped, so the delegate decides what an
			// empty value selects.
			return getServiceDelegate().getSchedules(jobDetailId);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of job schedules", e);
		}
	}

	@Override
	public SchedulerScheduleList getSchedules(IScheduleJobFindOptions findOptions)
	{
		try
		{
			return getServiceDelegate().getSchedules(findOptions);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of sorted job schedules", e);
		}
	}

	@Override
	public void enableJobs(Set<Id> jobIds)
	{
		try
		{
			getServiceDelegate().enableJobs(jobIds);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to enable jobs", e);
		}
	}

	@Override
	public void disableJobs(Set<Id> jobIds)
	{
		try
		{
			getServiceDelegate().disableJobs(jobIds);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to disable jobs", e);
		}
	}

	@Override
	public void hardDeleteJobs(Set<Id> jobIds)
	{
		try
		{
			// The failure message describes a hard delete, while deleteJobs below reports a soft
			// delete; both pass the set through unchanged.
			getServiceDelegate().hardDeleteJobs(jobIds);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to hard delete jobs", e);
		}
	}

	@Override
	public void deleteJobs(Set<Id> jobIds)
	{
		try
		{
			getServiceDelegate().deleteJobs(jobIds);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to soft delete jobs", e);
		}
	}

	/**
	 * Returns the exception rather than throwing it, so each caller writes throw rethrow(e) and
	 * the compiler sees that the catch block ends there; the original exception is kept as the
	 * cause.
	 */
	public SchedulerException rethrow(SchedulerServiceException e)
	{
		// The error code comes from the exception's error message object and is paired with its
		// parameters.
		return new SchedulerException(e.getErrorMessage().getErrorCode(), e.getParameters(), e);
	}

	private ISchedulerServiceDelegate getServiceDelegate()
	{
		// The delegate is built only when the field is still null, so the factory runs once per
		// instance unless building fails, in which case the next call tries again.
		if (this.delegate == null)
		{
			try
			{
				// Uses the session kept by BaseService from the constructor.
				SchedulerServiceFactory factory = new SchedulerServiceFactory(session, true);
				this.delegate = factory.getSchedulerService();
			}
			catch (OpenPagesException upe)
			{
				// Rethrown unchanged so that an exception which is already an OpenPagesException
				// is not wrapped a second time inside this method.
				throw upe;
			}
			catch (Exception e)
			{
				// Any other construction failure, checked or not, is wrapped with a message saying
				// the scheduler service could not be built.
				throw new OpenPagesException("Failed to instantiate scheduler service", e);
			}
		}

		return this.delegate;
	}

	@Override
	public SchedulerJobInstanceList getJobInstances(Id jobDetailId)
	{
		try
		{
			// Lists instances for one job detail; the overload below takes find options instead of
			// an id.
			return getServiceDelegate().getJobInstances(jobDetailId);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of job schedules", e);
		}
	}

	@Override
	public SchedulerJobInstanceList getJobInstances(ISchedulerJobInstanceFindOptions findOptions)
	{
		try
		{
			return getServiceDelegate().getJobInstances(findOptions);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get list of job schedules", e);
		}
	}

	@Override
	public ISchedJobInstance getLastScheduledRun(Id jobDetailId, String runState)
	{
		try
		{
			// The runState filter is passed through as a string; which values are accepted is
			// decided by the delegate.
			return getServiceDelegate().getLastScheduledRun(jobDetailId, runState);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get last job instance", e);
		}
	}

	@Override
	public ISchedJobInstance getLastManualRun(Id jobDetailId, String runState)
	{
		try
		{
			// The manual-run counterpart of getLastScheduledRun, with the same arguments and error
			// handling.
			return getServiceDelegate().getLastManualRun(jobDetailId, runState);
		}
		catch (SchedulerServiceException e)
		{
			throw this.rethrow(e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to get last manual", e);
		}
	}
}
