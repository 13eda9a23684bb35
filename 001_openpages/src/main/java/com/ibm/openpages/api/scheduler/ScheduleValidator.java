package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ejb.scheduler.impl.SchedulerServiceException;
import com.openpages.aurora.service.persistence.store.SchdOPJobDetail_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinition_;
import com.openpages.aurora.tools.security.upea.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;

/**
 * Validate job and schedule objects.  Method throws a SchedulerServiceException that encaspulate 
 * an exception.
 */
public class ScheduleValidator {
	
	/**
	 * Registry value for allowing or prohibiting intervals of less then an hour
	 */
	public static final String LIMIT_SCHEDULE_INTERVALS_REG_ENTRY="/OpenPages/Platform/Scheduler/Limit Schedule Intervals";


	/**
	 * Validate job.
	 * 
	 * 1. Job must have a name.
	 * 2. Verify there is no duplicate job name present
	 * 3. The class name that attached to a job must be extend abstract scheduled process
	 * 
	 * @param jobDetail ISchedJobDetail object
	 * @param jobs list of SchdOPJobDetail_ that have the same name passed in
	 * @throws Exception 
	 */
	public static void validateJob(ISchedJobDetail jobDetail, List<SchdOPJobDetail_> jobs) throws Exception{
		
		//1. Validate Job has a name
		if (StringUtil.isEmpty(jobDetail.getName())){
			// The checks run in order and stop at the first failure.
			throw new SchedulerServiceException(SchedulerException.UNDEFINED_JOB_NAME, null);
		}
		//2. Validate no other job with this name is present
		if (jobs != null && jobs.size() >0){
			// The caller passes the jobs that already have this name, so any non-empty list is a
			// duplicate. Both null and an empty list pass.
			throw new SchedulerServiceException(SchedulerException.NAME_EXISTS, null);
		}
		//3. When creating a job, allow job to be created if class is an abstract scheduled process
		try{
			// The class is loaded by name. The catch below wraps every exception, so a
			// NOT_SUBCLASS error surfaces as INVALID_SCHEDULE_CLASS with NOT_SUBCLASS as its
			// cause. A class that cannot be loaded surfaces the same way.
			if (AbstractScheduledProcess.class.isAssignableFrom(Class.forName(jobDetail.getJobClass()))){
				//ok class is an abstract scheduled process
			} else {
				//class is not a subclass of abstract scheduled process
				
				throw new SchedulerServiceException(SchedulerException.NOT_SUBCLASS, null);
				
			}
		} catch (Exception e) {
			throw new SchedulerServiceException(SchedulerException.INVALID_SCHEDULE_CLASS, e);
		}	
	}
	
	/**
	 * Checks that the schedule meets all the following conditions:
	 * 
	 * a. Does the schedule have a name?
	 * b. Is the cronExpression valid? Does the date nextValidTime exist and when does it fire?
	 * c. Are the start and end times valid?
	 * d. Is the time between runs at least one hour, if limited?
	 * 
	 * @param jobDetail job detail
	 * @param name name of schedule
	 * @param cronExpression valid cron expression for scheduled job
	 * @param startAt start time of job
	 * @param endAt end time of job
	 * @param configurationService configuration service used for localized messages
	 * @throws Exception 
	 */
	public static void validateSchedule(ISchedJobDetail jobDetail, String name, String cronExpression, Date startAt, Date endAt, IConfigurationService configurationService) throws Exception{
		//a. Validate a schedule name exists
		if (StringUtil.isEmpty(name)){
			throw new SchedulerServiceException(SchedulerException.UNDEFINED_SCHEDULE_NAME, null);
		}
		//b. Validate the cron expression
		try {
			// The parse message is passed as the error parameter so the caller sees why the
			// expression was rejected.
			CronExpression.validateExpression(cronExpression);
		} catch (ParseException pe) {
			throw new SchedulerServiceException(SchedulerException.INVALID_CRON_EXPRESSION, Arrays.asList(pe.getLocalizedMessage()), null);
		}
		//Use cron expression nextValidTime to ensure that a valid schedule occurs
		if (startAt != null){
			// The check runs against the current time, not startAt, so the expression must have at
			// least one future firing. It applies only when a start time is given.
			if (new CronExpression(cronExpression).getNextValidTimeAfter(new Date()) == null ){
				throw new SchedulerServiceException(SchedulerException.INVALID_START_DATE, null);
			}
		}
				

		//c. validate that the end time is not before the start time and that the next valid time
		// is before the day after the end time
		if (endAt != null){
			if (startAt != null && endAt.before(startAt)){
				throw new SchedulerServiceException(SchedulerException.INVALID_DATES, null);
			}else{
				// One day is added to the end time, so a next firing up to 24 hours after endAt
				// still passes. Example: an endAt of 10:00 on the 5th gives a cutoff of 10:00 on
				// the 6th.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endAt);
				calendar.add(Calendar.DATE, 1);
				Date newEndAt = calendar.getTime();
				
				if (!(new CronExpression(cronExpression).getNextValidTimeAfter(new Date()).before(newEndAt)) ){
					throw new SchedulerServiceException(SchedulerException.INVALID_DATES, null);
				}
			}
			
		}

		
		// Defaults to true, so intervals are limited unless the registry entry turns the limit
		// off.
		boolean limitScheduleIntervals = Registry.getBooleanValue(LIMIT_SCHEDULE_INTERVALS_REG_ENTRY, true);

		//d. Ensure that time between runs is not less than one hour
		if (limitScheduleIntervals) {
			CronExpression cron = new CronExpression(cronExpression);
			
			// Only the gap between the first two firings after startAt (or the current time when
			// no start time is given) is measured. Example:
			// firings at 09:00 and 10:00 give exactly 3,600,000 ms and pass, while 09:00 and 09:30
			// fail.
			Date fire1 = cron.getNextValidTimeAfter(startAt != null ? startAt : new Date());
			Date fire2 = (fire1==null) ? null : cron.getNextValidTimeAfter(fire1);
			// The product, 3,600,000, is computed in int before widening and fits well within int
			// range.
			long AN_HOUR = 1000*60*60;
			// With no second firing there is no interval to measure, so a schedule that fires once
			// passes.
			if (fire2 != null) {
				if (fire2.getTime() - fire1.getTime() < AN_HOUR) 
					throw new SchedulerServiceException(SchedulerException.INVALID_CRON_EXPRESSION, Arrays.asList(configurationService.getLocalizedApplicationText("scheduler.validation.interval.limit")), null);
			}
		}
	}
	
	/**
	 * Validate the job is enabled
	 * 
	 * @param jobDetail job detail
	 * @throws Exception
	 */
	public static void validateJobEnabled(ISchedJobDetail jobDetail) throws Exception{
		// The job id is passed as the message parameter.
		if (!jobDetail.isEnabled()){
			throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_IS_DISABLED, Arrays.asList(jobDetail.getId().toString()), null);
		}
	}
	
	/**
	 * Validate the job is not used in a workflow
	 * 
	 * @param processDefinitionPOs list of process definition perstence objects
	 * @throws Exception
	 */
	public static void validateJobNotUsedByWorkflow(List<WFProcessDefinition_> processDefinitionPOs) throws Exception{
		// Only the first workflow definition that references the job is named in the error.
		if (processDefinitionPOs != null && processDefinitionPOs.size()>0){
			throw new SchedulerServiceException(SchedulerException.IN_WORKFLOW, Arrays.asList(processDefinitionPOs.get(0).getWFProcessDefinitionId()), null);
		}
	}
}
