/*
 * Exposes the scheduler as a stateless session bean under both the local and the remote view of
 * ISchedulerService. Every method takes the caller's access token, builds a fresh
 * SchedulerServiceManager around that token and the injected SessionContext, and forwards its
 * remaining arguments unchanged, returning the manager's result or letting its
 * SchedulerServiceException through. The bean adds no checks and holds no per-caller state of its
 * own. Lookups run with the class-level SUPPORTS attribute. Each method that creates, changes,
 * runs, launches or removes something carries REQUIRED instead.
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
import com.ibm.openpages.api.service.ejb.scheduler.impl.SchedulerServiceManager;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.common.OpenpagesContext;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The bean is registered as SchedulerService under both its name and its mapped name. The
 * class-level SUPPORTS applies to every method without its own attribute: such a method runs
 * inside the caller's transaction if one exists and without one otherwise.
 */
@Stateless(name = "SchedulerService", mappedName = "SchedulerService")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote(ISchedulerServiceRemote.class)
@Local(ISchedulerServiceLocal.class)
public class SchedulerServiceBean extends AbstractService
implements ISchedulerServiceLocal, ISchedulerServiceRemote
{

  /**
   * A fixed serialVersionUID keeps the serialized form's version stable when the class changes.
   */
  private static final long serialVersionUID = 4891573752563906895L;

  /**
   * Session context passed to the service context of the manager
   */
  @Resource
  SessionContext ctx;

  /**
   * Built anew on every call, so the caller's token never sits in a bean field; the container may
   * hand a pooled stateless instance to a different caller next. A null token is still wrapped and
   * passed on, and the manager decides what to do with it.
   */
  private SchedulerServiceManager getSchedulerServiceManager(
      AuroraAccessToken token) throws SchedulerServiceException {
    SchedulerServiceManager mgr = new SchedulerServiceManager(new ServiceContext(
        token, ctx));
    // Sets the token on the context the manager actually exposes, so it is in place whether the
    // manager keeps the ServiceContext passed in or a context of its own.
    mgr.getServiceContext().setAccessToken(token);
    // The locale is taken from the token, so when there is no token the thread's locale is left as
    // it was.
    if (token != null) {
      try {
        // Sets the locale on the thread before any manager work, so locale-sensitive results of
        // the forwarded call use the caller's locale. Throwable, not only Exception, is caught, so
        // even an Error here does not stop the scheduler call.
        OpenpagesContext.setLocaleId(token.getLocaleId());
      } catch (Throwable e) {
        // setting the locale is best effort; failures are ignored
      }
    }
    // Each returned manager serves exactly one forwarded call and is then dropped.
    return mgr;
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJob(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id)
   */
  @Override
  public ISchedJobDetail getJob(AuroraAccessToken token, Id jobId)
      throws SchedulerServiceException {
    // Lookup by Id under SUPPORTS: no transaction is started when the caller has none.
    return getSchedulerServiceManager(token).getJob(jobId);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJobs(com.openpages.aurora.service.security.AuroraAccessToken)
   */
  @Override
  public SchedulerJobList getJobs(AuroraAccessToken token)
      throws SchedulerServiceException {
    // Returns the manager's full job list with no filtering at this level.
    return getSchedulerServiceManager(token).getJobs();
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJobs(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.IScheduleJobFindOptions)
   */
  @Override
  public SchedulerJobList getJobs(AuroraAccessToken token,
      IScheduleJobFindOptions findOptions) throws SchedulerServiceException {
    // The find options go to the manager as given; a null value is not checked here.
    return getSchedulerServiceManager(token).getJobs(findOptions);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getSchedules(com.openpages.aurora.service.security.AuroraAccessToken, java.util.Optional)
   */
  @Override
  public SchedulerScheduleList getSchedules(AuroraAccessToken token,
      Optional<Id> jobId) throws SchedulerServiceException {
    // The Optional is forwarded untouched, so an empty one reaches the manager as empty, not as
    // null.
    return getSchedulerServiceManager(token).getSchedules(jobId);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getSchedules(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.IScheduleJobFindOptions)
   */
  @Override
  public SchedulerScheduleList getSchedules(AuroraAccessToken token,
      IScheduleJobFindOptions findOptions) throws SchedulerServiceException {
    // Same schedule lookup as the Optional form, but driven by find options.
    return getSchedulerServiceManager(token).getSchedules(findOptions);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJobInstances(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id)
   */
  @Override
  public SchedulerJobInstanceList getJobInstances(AuroraAccessToken token,
      Id jobId) throws SchedulerServiceException {
    // Returns every instance the manager holds for that job Id; the bean adds no paging or limit.
    return getSchedulerServiceManager(token).getJobInstances(jobId);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJobInstances(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.ISchedulerJobInstanceFindOptions)
   */
  @Override
  public SchedulerJobInstanceList getJobInstances(AuroraAccessToken token,
      ISchedulerJobInstanceFindOptions findOptions)
      throws SchedulerServiceException {
    // The filter object alone decides which instances come back.
    return getSchedulerServiceManager(token).getJobInstances(findOptions);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getLastScheduledRun(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id, java.lang.String)
   */
  @Override
  public ISchedJobInstance getLastScheduledRun(AuroraAccessToken token,
      Id jobId, String category) throws SchedulerServiceException {
    // jobId and category go to the manager unchanged; an instance that matches no category is
    // handled by the manager.
    return getSchedulerServiceManager(token).getLastScheduledRun(jobId, category);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getLastManualRun(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id, java.lang.String)
   */
  @Override
  public ISchedJobInstance getLastManualRun(AuroraAccessToken token, Id jobId,
      String category) throws SchedulerServiceException {
    // The manual-run counterpart of getLastScheduledRun, with identical forwarding.
    return getSchedulerServiceManager(token).getLastManualRun(jobId, category);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ProcessId launchProcess(AuroraAccessToken token,
      AbstractScheduledProcess externalProcess)
      throws SchedulerServiceException {
    // Under REQUIRED the launch joins the caller's transaction, or runs in a new one that ends
    // when this method returns.
    return getSchedulerServiceManager(token).launchProcess(externalProcess);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#createJobInstance(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.ISchedJobDetail, java.lang.String, com.ibm.openpages.api.metadata.Id)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobInstance createJobInstance(AuroraAccessToken token, ISchedJobDetail jobDetail,
      String triggerName, Id processId) throws SchedulerServiceException {
    // The whole job detail object, trigger name and process Id are passed through exactly as
    // received.
    return getSchedulerServiceManager(token).createJobInstance(jobDetail, triggerName, processId);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJobConfiguration(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id)
   */
  @Override
  public ISchedJobConfiguration getJobConfiguration(AuroraAccessToken token, Id jobId)
      throws SchedulerServiceException {
    // A read, so it runs under the class-level SUPPORTS like the other lookups.
    return getSchedulerServiceManager(token).getJobConfiguration(jobId);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#createJob(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.ISchedJobDetail)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobDetail createJob(AuroraAccessToken token, ISchedJobDetail jobDetails)
      throws SchedulerServiceException {
    // Returns the manager's job detail, not the argument; use the returned object for the stored
    // job's values.
    return getSchedulerServiceManager(token).createJob(jobDetails);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#updateJob(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.ISchedJobDetail)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobDetail updateJob(AuroraAccessToken token, ISchedJobDetail jobDetails)
      throws SchedulerServiceException {
    // Like createJob, this returns what the manager gives back after the update.
    return getSchedulerServiceManager(token).updateJob(jobDetails);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#scheduleJob(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id, java.lang.String, java.util.Date, java.util.Date)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobSchedule scheduleJob(AuroraAccessToken token,
      Id jobDetailId, String cronExpression, Date startAt, Date endAt)
      throws SchedulerServiceException {
    // The bean does not check the cron expression or the dates; any rejection comes from the
    // manager as a SchedulerServiceException.
    return getSchedulerServiceManager(token).scheduleJob(jobDetailId, cronExpression,
        startAt, endAt);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#unscheduleJob(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void unscheduleJob(AuroraAccessToken token, Id jobScheduleId)
      throws SchedulerServiceException {
    // Forwards to the manager's unschedule method, whose name differs from this one; nothing is
    // returned.
    getSchedulerServiceManager(token).unschedule(jobScheduleId);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#updateJobSchedule(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id, java.lang.String, java.util.Date, java.util.Date)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobSchedule updateJobSchedule(AuroraAccessToken token,
      Id jobScheduleId, String cronExpression, Date startAt, Date endAt)
      throws SchedulerServiceException {
    // The schedule is named by Id and its new cron expression and dates are passed separately; the
    // overload below takes a whole schedule object instead.
    return getSchedulerServiceManager(token).updateJobSchedule(jobScheduleId, cronExpression,
        startAt, endAt);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#runJobNow(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.metadata.Id)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void runJobNow(AuroraAccessToken token, Id jobId)
      throws SchedulerServiceException {
    // Forwards to the manager's runjobNow; it runs under REQUIRED like the scheduled-change
    // methods.
    getSchedulerServiceManager(token).runjobNow(jobId);
  }




  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#scheduleJob(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.ISchedJobSchedule)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobSchedule scheduleJob(AuroraAccessToken token, ISchedJobSchedule jobSchedule)
      throws SchedulerServiceException {
    // Object form of scheduleJob: every field comes from the ISchedJobSchedule passed in.
    return getSchedulerServiceManager(token).scheduleJob(jobSchedule);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#updateJobSchedule(com.openpages.aurora.service.security.AuroraAccessToken, com.ibm.openpages.api.scheduler.ISchedJobSchedule)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ISchedJobSchedule updateJobSchedule(AuroraAccessToken token,
      ISchedJobSchedule jobSchedule) throws SchedulerServiceException {
    // Object form of updateJobSchedule; it returns the manager's schedule, not the argument.
    return getSchedulerServiceManager(token).updateJobSchedule(jobSchedule);
  }


  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void deleteJobSchedules(AuroraAccessToken token, Set<Id> jobScheduleIds)
      throws SchedulerServiceException {
    // The whole set goes to the manager in one call and so within one transaction; an empty set is
    // not short-circuited here.
    getSchedulerServiceManager(token).deleteJobSchedules(jobScheduleIds);

  }
  
  
  
  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#getJob(com.openpages.aurora.service.security.AuroraAccessToken, java.lang.String)
   */
  @Override
  public ISchedJobDetail getJob(AuroraAccessToken token, String jobName)
      throws SchedulerServiceException {
    // Lookup by name under SUPPORTS; a missing name is handled by the manager.
    return getSchedulerServiceManager(token).getJob(jobName);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#enableJobs(com.openpages.aurora.service.security.AuroraAccessToken, java.util.Set)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void enableJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException {
    // All Ids in the set are handled by one manager call inside the same transaction.
    getSchedulerServiceManager(token).enableJobs(jobIds);
    
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#disableJobs(com.openpages.aurora.service.security.AuroraAccessToken, java.util.Set)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void disableJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException {
    // Mirrors enableJobs: the same set handling under REQUIRED, forwarded to disableJobs.
    getSchedulerServiceManager(token).disableJobs(jobIds);
   
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#hardDeleteJobs(com.openpages.aurora.service.security.AuroraAccessToken, java.util.Set)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void hardDeleteJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException {
    // Hard delete per ISchedulerService; at this level it differs from deleteJobs only in the
    // manager method it calls.
    getSchedulerServiceManager(token).hardDeleteJobs(jobIds);
  }


  /* (non-Javadoc)
   * @see com.ibm.openpages.api.service.ejb.scheduler.ISchedulerService#deleteJobs(com.openpages.aurora.service.security.AuroraAccessToken, java.util.Set)
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void deleteJobs(AuroraAccessToken token, Set<Id> jobIds) throws SchedulerServiceException {
    // Soft delete per ISchedulerService; the set is forwarded as one call under REQUIRED.
    getSchedulerServiceManager(token).deleteJobs(jobIds);    
  }
}
