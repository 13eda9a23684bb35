/*
 * Exposes the scheduler operations as a service manager. Each public method builds a fresh
 * SchedulerManager from the access token captured at construction, forwards its arguments
 * unchanged and returns the result. Any exception is converted by wrapException into a
 * SchedulerServiceException, so callers see a single checked type. Methods that change jobs,
 * schedules, instances or processes also call the inherited setRollbackOnly before rethrowing,
 * while lookups and listings only rethrow. The token is the only state kept between calls.
 */
package com.ibm.openpages.api.service.ejb.scheduler.impl;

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
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.common.IOpenpagesException;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

public class SchedulerServiceManager extends AbstractServiceManager
{
    /**
     * Read once from the service context; every SchedulerManager this class creates acts with this
     * token.
     */
    private AuroraAccessToken _token;
    
    public SchedulerServiceManager( ServiceContext ctx )
    {
        super( ctx );
        _token = ctx.getAccessToken();
    }
    
    /**
     * Maps any failure to a SchedulerServiceException, keeping the original exception as the
     * cause.
     */
    private SchedulerServiceException wrapException( Exception e )
    {
        // Tested first so that an already-converted exception is passed through as-is rather than
        // wrapped a second time.
        if( e instanceof SchedulerServiceException )
        {
            return ( SchedulerServiceException ) e;
        }
        else if( e instanceof AuroraException )
        {
            // Keeps the Aurora error code and message parameters, so the new exception resolves
            // the same message id with the same values.
            AuroraException ae = ( AuroraException ) e;
            return new SchedulerServiceException( 
                    ae.getErrorCode(), ae.getParameters(), e );
        }
        else if( e instanceof IOpenpagesException )
        {
            // For OpenPages exceptions, the code comes from the attached error message object
            // rather than from the exception itself.
            IOpenpagesException ope = ( IOpenpagesException ) e;
            return new SchedulerServiceException( 
                    ope.getErrorMessage().getErrorCode(), ope.getParameters(), e );
        }

        // Anything else, including runtime exceptions, gets the default message of the
        // one-argument constructor.
        return new SchedulerServiceException( e );
    }

    public ProcessId launchProcess( AbstractScheduledProcess externalProcess )
        throws SchedulerServiceException
    {
        try
        {
            // A new SchedulerManager per call means no manager state carries over from one
            // operation to the next.
            return new SchedulerManager( _token ).launchProcess( externalProcess );
        }
        catch ( Exception e )
        {
            // Called before the wrap, so even an exception that wrapException returns unchanged
            // still triggers it.
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    public ISchedJobInstance createJobInstance( ISchedJobDetail jobDetail, String triggerName, Id processId )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.createJobInstance( jobDetail, triggerName, processId );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * createJob and updateJob return whatever ISchedJobDetail SchedulerManager gives back, not the
     * object passed in.
     */
    public ISchedJobDetail createJob( ISchedJobDetail jobDetail )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.createJob( jobDetail );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    public ISchedJobDetail updateJob( ISchedJobDetail jobDetail )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.updateJob( jobDetail );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * enableJobs and disableJobs pass the whole id set in one call, so a failure anywhere in the
     * set reaches this catch as a single exception.
     */
    public void enableJobs( Set<Id> ids )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.enableJobs( ids );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    public void disableJobs( Set<Id> ids )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.disableJobs( ids );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * Counted as a change: a failure here also calls setRollbackOnly.
     */
    public void runjobNow( Id jobDetailId )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.runjobNow( jobDetailId );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * The read-only lookups from here through getSchedules skip setRollbackOnly and only convert
     * the exception.
     */
    public ISchedJobDetail getJob( Id jobDetailId )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJob( jobDetailId );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * This overload finds the job by name instead of by Id; SchedulerManager performs the lookup.
     */
    public ISchedJobDetail getJob( String name )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJob( name );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * The Id is passed straight through; no null check is made at this level.
     */
    public ISchedJobConfiguration getJobConfiguration( Id id )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJobConfiguration( id );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * The Id overload and the find-options overload below both return a SchedulerJobInstanceList.
     */
    public SchedulerJobInstanceList getJobInstances( Id jobDetailId )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJobInstances( jobDetailId );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    public SchedulerJobInstanceList getJobInstances( ISchedulerJobInstanceFindOptions findOptions )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJobInstances( findOptions );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * getLastScheduledRun and getLastManualRun take the same job Id and category and differ only
     * in the SchedulerManager method they call.
     */
    public ISchedJobInstance getLastScheduledRun( Id jobId, String category )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getLastScheduledRun( jobId, category );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    public ISchedJobInstance getLastManualRun( Id jobId, String category )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getLastManualRun( jobId, category );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * Passes no options; the overload below takes IScheduleJobFindOptions instead.
     */
    public SchedulerJobList getJobs()
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJobs();
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    public SchedulerJobList getJobs( IScheduleJobFindOptions findOptions )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getJobs( findOptions );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * The Optional is forwarded as given; how an empty value is handled is left to
     * SchedulerManager.
     */
    public SchedulerScheduleList getSchedules( Optional<Id> jobDetailId )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getSchedules( jobDetailId );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    public SchedulerScheduleList getSchedules( IScheduleJobFindOptions findOptions )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.getSchedules( findOptions );
        }
        catch ( Exception e )
        {
            throw wrapException( e );
        }
    }

    /**
     * hardDeleteJobs and deleteJobs are separate operations on the same kind of id set; both call
     * setRollbackOnly on failure.
     */
    public void hardDeleteJobs( Set<Id> jobIds )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.hardDeleteJobs( jobIds );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    public void deleteJobs( Set<Id> jobIds )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.deleteJobs( jobIds );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * The cron expression and the start and end dates are forwarded unchecked; any parsing or
     * range error raised by SchedulerManager is converted here.
     */
    public ISchedJobSchedule scheduleJob( Id jobDetailId, String cronExpression, Date startAt, Date endAt )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.scheduleJob( jobDetailId, cronExpression, startAt, endAt );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * Overload taking a prepared ISchedJobSchedule; it returns the schedule SchedulerManager gives
     * back.
     */
    public ISchedJobSchedule scheduleJob( ISchedJobSchedule jobSchedule )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.scheduleJob( jobSchedule );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * Takes the schedule's own Id, not the job's, unlike the scheduleJob overload with a cron
     * expression above.
     */
    public ISchedJobSchedule updateJobSchedule( Id jobScheduleId, String cronExpression, Date startAt, Date endAt )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.updateJobSchedule( jobScheduleId, cronExpression, startAt, endAt );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    public ISchedJobSchedule updateJobSchedule( ISchedJobSchedule jobSchedule )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            return schedulerManager.updateJobSchedule( jobSchedule );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * Passes a set of schedule ids in one call; unschedule below acts on a single schedule Id.
     */
    public void deleteJobSchedules( Set<Id> jobScheduleIds )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.deleteJobSchedules( jobScheduleIds );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }

    /**
     * Like the other write operations, this calls setRollbackOnly before rethrowing.
     */
    public void unschedule( Id jobScheduleId )
        throws SchedulerServiceException
    {
        try
        {
            SchedulerManager schedulerManager = new SchedulerManager( _token );
            schedulerManager.unschedule( jobScheduleId );
        }
        catch ( Exception e )
        {
            setRollbackOnly();
            throw wrapException( e );
        }
    }
}
