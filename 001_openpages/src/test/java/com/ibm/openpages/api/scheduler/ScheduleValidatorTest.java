/*
 * Checks ScheduleValidator's rules directly, without storing anything. A job needs a non-empty
 * name that no stored job already has, and a class that is a scheduled process; a disabled job is
 * refused. A schedule needs a name, a parseable cron expression, an end after its start, and runs
 * at least an hour apart unless a system property turns that limit off. Each failure is asserted
 * by its SchedulerServiceException code and, where it has one, its parameters. Only the interval
 * test signs in, because the limit's message comes localized from the configuration service.
 */
package com.ibm.openpages.api.scheduler;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ejb.scheduler.impl.SchedulerServiceException;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.ibm.openpages.api.service.local.scheduler.jobs.WorkflowAutoStartJob;
import com.openpages.aurora.service.persistence.store.SchdOPJobDetail_;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The checks the scheduler runs on a job and on a schedule before it stores them.
 */
class ScheduleValidatorTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	static SchedJobDetailImpl job(String name, String jobClass) {
		SchedJobDetailImpl job = new SchedJobDetailImpl();
		job.setName(name);
		job.setJobClass(jobClass);
		return job;
	}

	/**
	 * Requires the check to throw a SchedulerServiceException and returns its code, for comparison
	 * with SchedulerException's constants.
	 */
	static long code(Executable check) {
		return assertThrows(SchedulerServiceException.class, check).getCode();
	}

	@Test
	void aJobWithoutANameAndAScheduleWithABadCronExpressionAreRejected() {
		// The class is a valid process, so only the empty name can cause UNDEFINED_JOB_NAME here.
		SchedJobDetailImpl job = job("", WorkflowAutoStartJob.class.getName());
		assertEquals(SchedulerException.UNDEFINED_JOB_NAME, code(() -> ScheduleValidator.validateJob(job, null)));

		// "every night" is no cron expression. The configuration is null, and the error still
		// carries one parameter.
		SchedulerServiceException e = assertThrows(SchedulerServiceException.class,
				() -> ScheduleValidator.validateSchedule(job, "Nightly", "every night", new Date(), null, null));
		assertEquals(SchedulerException.INVALID_CRON_EXPRESSION, e.getCode());
		assertEquals(1, e.getParameters().size());
	}

	@Test
	void aJobNeedsAFreeNameAndAScheduledProcessClass() {
		String process = WorkflowAutoStartJob.class.getName();
		// An empty list of stored jobs with this name means the name is free; any entry in the
		// list, even an empty one, makes it taken.
		assertDoesNotThrow(() -> ScheduleValidator.validateJob(job("Auto start", process), Collections.emptyList()));
		assertEquals(SchedulerException.NAME_EXISTS,
				code(() -> ScheduleValidator.validateJob(job("Auto start", process), Collections.singletonList(new SchdOPJobDetail_()))));

		SchedulerServiceException notAProcess = assertThrows(SchedulerServiceException.class,
				() -> ScheduleValidator.validateJob(job("Text", String.class.getName()), null));
		assertEquals(SchedulerException.INVALID_SCHEDULE_CLASS, notAProcess.getCode());
		assertEquals(SchedulerException.NOT_SUBCLASS, ((SchedulerServiceException) notAProcess.getOriginalCause()).getCode());
		// A class that cannot be loaded gives the same outer code.
		assertEquals(SchedulerException.INVALID_SCHEDULE_CLASS, code(() -> ScheduleValidator.validateJob(job("Gone", "no.such.Job"), null)));

		SchedJobDetailImpl disabled = job("Off", process);
		// The job's id is the only parameter of the disabled-job error, as text.
		disabled.setId(new Id("77"));
		disabled.setEnabled(false);
		SchedulerServiceException off = assertThrows(SchedulerServiceException.class, () -> ScheduleValidator.validateJobEnabled(disabled));
		assertEquals(SchedulerException.SCHEDULER_JOB_IS_DISABLED, off.getCode());
		assertEquals(Collections.singletonList("77"), off.getParameters());
	}

	@Test
	void aScheduleNeedsANameDatesInOrderAndAnHourBetweenRuns() {
		IConfigurationService configuration = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1").createConfigurationService();
		SchedJobDetailImpl job = job("Auto start", WorkflowAutoStartJob.class.getName());
		Date now = new Date();
		String hourly = "0 0 * * * ?";
		String halfHourly = "0 0/30 * * * ?";

		// An end exactly one day after the start passes.
		assertDoesNotThrow(() -> ScheduleValidator.validateSchedule(job, "Hourly", hourly, now, new Date(now.getTime() + DAY), configuration));
		assertEquals(SchedulerException.UNDEFINED_SCHEDULE_NAME, code(() -> ScheduleValidator.validateSchedule(job, "", hourly, now, null,
				configuration)));
		// An end one day before the start fails.
		assertEquals(SchedulerException.INVALID_DATES, code(() -> ScheduleValidator.validateSchedule(job, "Hourly", hourly, now,
				new Date(now.getTime() - DAY), configuration)));
		// Start five days ago and end three days ago are in order but lie wholly in the past, and
		// they still fail with INVALID_DATES.
		assertEquals(SchedulerException.INVALID_DATES, code(() -> ScheduleValidator.validateSchedule(job, "Hourly", hourly,
				new Date(now.getTime() - 5 * DAY), new Date(now.getTime() - 3 * DAY), configuration)));

		// In Quartz cron syntax this fires every 30 minutes, under the one-hour minimum, so the
		// cron check fails; its one parameter is the localized limit text.
		SchedulerServiceException tooOften = assertThrows(SchedulerServiceException.class,
				() -> ScheduleValidator.validateSchedule(job, "Half hourly", halfHourly, now, null, configuration));
		assertEquals(SchedulerException.INVALID_CRON_EXPRESSION, tooOften.getCode());
		assertEquals(Collections.singletonList(configuration.getLocalizedApplicationText("scheduler.validation.interval.limit")),
				tooOften.getParameters());

		// Setting this entry's system property to false lifts the limit. It is cleared in finally
		// so later tests keep the default.
		System.setProperty(ScheduleValidator.LIMIT_SCHEDULE_INTERVALS_REG_ENTRY, "false");
		try {
			assertDoesNotThrow(() -> ScheduleValidator.validateSchedule(job, "Half hourly", halfHourly, now, null, configuration));
		} finally {
			System.clearProperty(ScheduleValidator.LIMIT_SCHEDULE_INTERVALS_REG_ENTRY);
		}
	}
}
