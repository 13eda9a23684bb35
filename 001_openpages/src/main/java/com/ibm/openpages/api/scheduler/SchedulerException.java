package com.ibm.openpages.api.scheduler;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;

import java.util.List;

/**
 * Error codes from -60500 to -60511, in sequence. ScheduleValidator throws
 * SchedulerServiceException using these same codes, so a new code must not reuse one that is
 * already taken.
 */
public class SchedulerException extends OpenPagesException {
	
	private static final long serialVersionUID = 5111886305605947975L;
	
	/**
	 * Error is thrown if the job doesn't exist in the new scheduler model
	 */
	public static final int SCHEDULER_JOB_DOESNT_EXIST = -60500;
	
	/**
	 * Error is thrown if an illegal operation has been performed within the scheduler
	 */
	public static final int ILLEGAL_SCHEDULER_OPERATION = -60501;
	
	/**
	 * Error is thrown if an operation is attempted on a disabled job
	 */
	public static final int SCHEDULER_JOB_IS_DISABLED = -60502;
	
	
	/**
	 * Error is thrown if the specified class in a job object isn't a scheduled process
	 */
	public static final int INVALID_SCHEDULE_CLASS = -60503;
	
	/**
	 * Error is thrown if the specified cron expression is invalid
	 */
	public static final int INVALID_CRON_EXPRESSION = -60504;
	
	/**
	 * Error is thrown if no value is provided in the schedule name of a schedule object
	 */
	public static final int UNDEFINED_SCHEDULE_NAME = -60505;
	
	/**
	 * Error is thrown if no value is provided in the job name of a job object
	 */
	public static final int UNDEFINED_JOB_NAME = -60506;
	
	/**
	 * Error is thrown if information provided to schedule a job has a start time before an end or if
	 * if the end time is not after a time when the schedule will run again
	 */
	public static final int INVALID_DATES = -60507;
	
	/**
	 * Error is thrown if scheduled job is already in use by an active workflow
	 */
	public static final int IN_WORKFLOW = -60508;
	
	/**
	 * Error is thrown if the scheduled job name is already in use
	 */
	public static final int NAME_EXISTS = -60509;
	
	/**
	 * Error is thrown if the scheduled job class is not an Abstract Scheduled Process
	 */
	public static final int NOT_SUBCLASS = -60510;
	
	/**
	 * Error is thrown if the cron expression and begin date are invalid
	 */
	public static final int INVALID_START_DATE = -60511;

	

	/**
	 * 
	 * @param errorMessageId
	 * @param parameters
	 * @param cause
	 */
	public SchedulerException(int errorMessageId, List<Object> parameters, Throwable cause) {
		// The int code is wrapped in an ErrorCode. The parameters fill the localized message, for
		// example the cron parse message for INVALID_CRON_EXPRESSION or the job id for
		// SCHEDULER_JOB_IS_DISABLED.
		super(new ErrorCode(errorMessageId), parameters, cause);
	}

}
