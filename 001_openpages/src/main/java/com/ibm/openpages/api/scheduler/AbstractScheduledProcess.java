package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.AbstractExternalProcess;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.aurora.service.framework.process.ProcessMonitor;
import com.openpages.sdk.admin.process.ProcessId;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.slf4j.Logger;

/**
 * Use this process to run external scheduled processes. To run the external application, configure the application
 * as a job.
 */
public abstract class AbstractScheduledProcess extends AbstractExternalProcess implements Job {
    /**
     * Quartz calls execute() once per trigger firing. Each run signs in with the service account
     * stored in the scheduler context and records a job instance that is tied to the launched
     * process.
     */
    private static final long serialVersionUID = 6726538918191728607L;

    static Logger _logger = LoggerFactory.getLoggerFactory().getSimpleLogger();
    
    //Context received from the scheduler
	protected JobExecutionContext context;
	
	//Service factory
	protected LocalServiceFactory serviceFactory;
	
	//OpenPages Context object
    protected com.ibm.openpages.api.Context applicationContext;
    
    //Job detail 
    protected ISchedJobDetail jobDetail;
    
        
    /**
     * Constructor
     * @param processType
     */
    public AbstractScheduledProcess(int processType) {
    	super(processType);
    }
    
	/**
	 * 
	 * {@inheritDoc}.
	 * @param context - the execution context
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		//Initialize the process name and description from the Quartz job
		if (getName() == null || getName().isEmpty()){
			// The Quartz job key is used as the name only when no name was set. The description is
			// always overwritten from the Quartz job detail, even when that is null.
			setName(context.getJobDetail().getKey().toString());
		}
		setDescription(context.getJobDetail().getDescription());

		//Keep the scheduler context
		this.context = context;
		// These ids are declared outside the try so the catch block can log whichever ones were
		// obtained before the failure. A null id means that step was not reached.
		Id procId = null;
		Id instanceId = null;
	    //Launch the process and create a job instance record for this run
		try{

			// The credentials come from the scheduler context, not from any user, so every run
			// acts as the configured service account.
			SchedulerContext schedulerContext = this.context.getScheduler().getContext();

			//Use service account
			applicationContext = new com.ibm.openpages.api.Context();
			applicationContext.put("com.ibm.openpages.sdk.service.username",schedulerContext.getString("com.ibm.openpages.sdk.service.username"));
			applicationContext.put("com.ibm.openpages.sdk.service.password",schedulerContext.getString("com.ibm.openpages.sdk.service.password"));
			serviceFactory = new LocalServiceFactory(applicationContext);
			
			// The next lookup parses the Quartz job key name as a long, so the key must be a
			// numeric string. A non-numeric key raises NumberFormatException, which is wrapped
			// below.
			ISchedulerService schedulerService = serviceFactory.createSchedulerService();
            
			//Save job detail
			jobDetail = schedulerService.getJob(Helper.convert(Long.valueOf(this.context.getJobDetail().getKey().getName()).longValue()));
			
			//Launches the process
            procId = schedulerService.launchProcess(this);
            
            //Create internal job instance record, with internal object id being set as the ProcessId
            instanceId = serviceFactory.createSchedulerService().createJobInstance(jobDetail, this.context.getTrigger().getKey().getName(), procId);
            // The process must be launched before the instance record is created, because the
            // record stores the process id.
            setInternalObjId(instanceId);
            
            //Check the process monitor lock for the launched process
            ProcessMonitor.checkLock(Helper.convert(ProcessId.class, procId));
            
        } catch (Exception e) {
            //Log the failure before rethrowing
            _logger.error(this.getClass().getName() + "#execute() Exception - JobDetailId: " + (jobDetail == null ? null : jobDetail.getId()) + ", JobInstanceId: " + instanceId + ", ProcessId: " + procId, e);
            // Every failure, including parse and lookup errors, reaches Quartz as a
            // JobExecutionException that keeps the original cause.
            throw new JobExecutionException(e);
        }
	}
	
	/**
	 * Null until execute() has run.
	 */
	public com.ibm.openpages.api.Context getApplicationContext(){
		return applicationContext;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @return true
	 */
	public boolean validConfiguration() {
		// Accepts any configuration.
		return true;
	}

}
