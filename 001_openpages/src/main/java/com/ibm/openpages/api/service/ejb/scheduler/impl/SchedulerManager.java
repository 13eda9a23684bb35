/*
 * Bridges a persistent store of scheduler jobs, their configuration items, schedules and run
 * instances with a Quartz scheduler looked up by name, so that each stored job has a Quartz job
 * and each stored schedule has a cron trigger. Public methods check scheduler or workflow
 * permission where they change state. They then write rows through the persistence manager and
 * mirror the change in Quartz, always keying Quartz jobs by job row id plus category and triggers
 * by schedule row id plus trigger group. Every schedule change also pushes the refreshed job
 * detail into cached workflow definitions that reference the job, so workflows see the same
 * schedules. Deletion is mostly soft: rows are flagged deleted, and reads filter on that flag.
 */
package com.ibm.openpages.api.service.ejb.scheduler.impl;

import com.google.common.collect.Sets;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.SortDirection;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.ISchedJobInstance;
import com.ibm.openpages.api.scheduler.ISchedJobSchedule;
import com.ibm.openpages.api.scheduler.IScheduleJobFindOptions;
import com.ibm.openpages.api.scheduler.ISchedulerJobInstanceFindOptions;
import com.ibm.openpages.api.scheduler.JobDetailCategory;
import com.ibm.openpages.api.scheduler.JobDetailType;
import com.ibm.openpages.api.scheduler.ScheduleValidator;
import com.ibm.openpages.api.scheduler.SchedulerException;
import com.ibm.openpages.api.scheduler.SchedulerJobInstanceList;
import com.ibm.openpages.api.scheduler.SchedulerJobList;
import com.ibm.openpages.api.scheduler.SchedulerScheduleList;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.process.GenericProcess;
import com.ibm.openpages.api.service.local.scheduler.SchedJobConfigurationImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobConfigurationItemImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobInstanceImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobScheduleImpl;
import com.ibm.openpages.api.service.local.scheduler.ScheduleJobFindOptionsImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedulerJobInstanceFindOptionsImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.WFException;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.common.objectid.SchdOPJobInstanceProcId;
import com.openpages.aurora.common.objectid.SchdOPJobScheduleId;
import com.openpages.aurora.service.framework.process.ProcessExecutionOptions;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.filter.ScheduleJobFilter;
import com.openpages.aurora.service.persistence.filter.SchedulerJobInstanceFilter;
import com.openpages.aurora.service.persistence.store.SchdOPJobConfiguration_;
import com.openpages.aurora.service.persistence.store.SchdOPJobDetail_;
import com.openpages.aurora.service.persistence.store.SchdOPJobInstance_;
import com.openpages.aurora.service.persistence.store.SchdOPJobSchedule_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinition_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.registry.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerManager extends AbstractManager {

	Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Permission path checked by checkPermission. An actor without it can still pass if WFUtil
	 * grants workflow permission.
	 */
	private static final String SCHEDULER_PERMISSION = "All/SOX/Administration/Scheduler";

	/**
	 * Registry key for the scheduler-wide transaction timeout, used by launchProcess when the
	 * process has no non-negative timeout of its own.
	 */
	public static final String REG_DEFAULT_TRANSACTION_TIMEOUT = "/OpenPages/Platform/Scheduler/Default Transaction Timeout";
	/**
	 * Seconds added to every trigger's start time in schedule and reschedule. A start of 10:00:00
	 * becomes 10:00:02.
	 */
	private static final int SCHEDULER_TRIGGER_DELAY = 2;

	/**
	 * Quartz scheduler registered under this name, resolved once per manager instance.
	 * SchedulerRepository.lookup returns null when no scheduler of that name exists, which is why
	 * getJob tests it before reading job data.
	 */
	private Scheduler scheduler = SchedulerRepository.getInstance().lookup("OPScheduler");

	/**
	 * End time stored and used for triggers whenever a caller gives no end date, so schedule rows
	 * always carry a non-null end.
	 */
	public static final Date DEFAULT_SCHEDULER_END_DATE = new Date(9999953999000L);

	/**
	 * Every query and write in this class goes through the persistence manager built here together
	 * with the caller's token.
	 */
	public SchedulerManager(AuroraAccessToken token) throws Exception {
		super(token, new PersistenceManager(18));
	}

	/**
	 * Starts the scheduled process as a background, monitored managed process and returns the id
	 * the process framework assigns. The returned id can then be recorded with createJobInstance.
	 */
	public ProcessId launchProcess(AbstractScheduledProcess process) throws Exception {

		int defaultTimeout = Registry.getIntValue(REG_DEFAULT_TRANSACTION_TIMEOUT, -1);
		int processTransactionTimeout = Registry
				.getIntValue(GenericProcess.REG_PROCESSES_FOLDER + process.getName() + "/Transaction timeout", -1);
		// A process-specific timeout of zero or more wins over the scheduler default. Example:
		// process -1 and default 600 gives 600, while process 0 and default 600 gives 0.
		int proposedTimeout = (processTransactionTimeout >= 0) ? processTransactionTimeout : defaultTimeout;

		ProcessExecutionOptions opts = new ProcessExecutionOptions();
		opts.setIsRunInBackground(true);
		// Only a positive proposal is used, so 0 or -1 falls through to ProcessUtil's timeout for
		// the process folder.
		opts.setTransactionTimeout((proposedTimeout > 0) ? proposedTimeout
				: ProcessUtil.getTransactionTimeout(GenericProcess.REG_PROCESSES_FOLDER + process.getName()));
		opts.setMonitorEnabled(true);

		GenericProcess genericProcess = new GenericProcess(token, process, opts);

		ProcessUtil.startManagedProcess(genericProcess);

		return genericProcess.getProcessId();

	}

	/**
	 * Records one run of a job as an instance row linked to the job and to the launched process. A
	 * schedule link is added only when triggerName parses as an integer and names an existing
	 * schedule row.
	 */
	public ISchedJobInstance createJobInstance(ISchedJobDetail jobDetail, String triggerName, Id processId)
			throws Exception {

		checkPermission(token);

		HashMap<String, Object> params = new HashMap<>();

		// A non-numeric trigger name makes valueOf throw, so the row is stored without
		// schdJobScheduleId. A numeric name for a missing schedule still fails in getObject.
		try {
			Integer.valueOf(triggerName);
			SchdOPJobSchedule_ jsPo = (SchdOPJobSchedule_) pm.getObject("SchdOPJobSchedule_",
					Helper.convert(SchdOPJobScheduleId.class, new Id(triggerName)));
			params.put("schdJobScheduleId", jsPo.getSchdOPJobScheduleId());
		} catch (NumberFormatException e) {
			// don't do anything
		}

		params.put("createdDate", new Date());
		params.put("modifiedDate", new Date());
		params.put("schdJobId", Helper.convert(SchdOPJobDetailId.class, jobDetail.getId()));
		params.put("schdJobInstanceProcId", Helper.convert(SchdOPJobInstanceProcId.class, processId));

		SchdOPJobInstance_ jiPo = (SchdOPJobInstance_) pm.createObject("SchdOPJobInstance_", params, true);

		return convertToApi(jiPo);
	}

	/**
	 * Creates the job row, then its configuration rows, then a durable Quartz job keyed by the new
	 * row id and category, and finally one schedule per supplied schedule. The returned detail is
	 * built from the stored rows, not from the input.
	 */
	public ISchedJobDetail createJob(ISchedJobDetail jobDetail) throws Exception {

		checkPermission(token);

		// Rows with the same name, including soft-deleted ones since there is no isDeleted
		// condition, are handed to the validator so it can reject duplicates.
		Criteria criteria = new Criteria();
		// quotes in the name are doubled so the value stays a single SQL literal
		criteria.addCondition("name", "=", "'" + StringUtils.replace(jobDetail.getName(), "'", "''") + "'");
		List<SchdOPJobDetail_> existingJobs = pm.query("SchdOPJobDetail_", criteria);

		ScheduleValidator.validateJob(jobDetail, existingJobs);

		HashMap<String, Object> params = new HashMap<>();

		params.put("createdBy", token.getActorId());
		params.put("createdDate", new Date());
		params.put("modifiedBy", token.getActorId());
		params.put("modifiedDate", new Date());
		params.put("name", jobDetail.getName());
		params.put("description", jobDetail.getDescription());
		params.put("category", jobDetail.getCategory().toString());
		params.put("type", jobDetail.getType().getId());
		params.put("class", jobDetail.getJobClass());
		params.put("isDeleted", false);
		params.put("isDisabled", !jobDetail.isEnabled());
		params.put("isConfigurable", jobDetail.isConfigurable());
		params.put("isSuppliedByVendor", jobDetail.isSuppliedByVendor());

		// The row must exist before configuration, Quartz and schedule steps, because each of them
		// needs its generated SchdOPJobDetailId.
		SchdOPJobDetail_ jdPo = (SchdOPJobDetail_) pm.createObject("SchdOPJobDetail_", params, true);

		ISchedJobConfiguration configuration = jobDetail.getJobConfiguration();
		// The list stays null when there is no configuration, which later tells the code not to
		// set a configuration on the result.
		List<SchdOPJobConfiguration_> newConfiguration = (configuration == null) ? null
				: new ArrayList<>(configuration.getConfigurationItems().size());

		if (configuration != null) {
			for (ISchedJobConfigurationItem configurationItem : configuration.getConfigurationItems()) {
				HashMap<String, Object> ciParams = getConfigurationItemMap(jdPo.getSchdOPJobDetailId(),
						configurationItem);
				SchdOPJobConfiguration_ jcPO = (SchdOPJobConfiguration_) pm.createObject("SchdOPJobConfiguration_",
						ciParams, true);
				newConfiguration.add(jcPO);
			}
		}

		// storeDurably lets Quartz keep the job while it has no triggers, as it does until
		// schedules are added. A null data map becomes an empty JobDataMap, and the class must be
		// a Quartz Job or asSubclass throws.
		JobDetail job = JobBuilder.newJob(Class.forName(jobDetail.getJobClass()).asSubclass(org.quartz.Job.class)).storeDurably()
				.usingJobData(new JobDataMap(jobDetail.getData() != null ? jobDetail.getData() : Collections.emptyMap()))
				.withIdentity(jdPo.getSchdOPJobDetailId().toString(), jdPo.getCategory())
				.withDescription(jdPo.getName()).build();
		// With replace set to false, Quartz rejects a job whose key already exists instead of
		// overwriting it.
		scheduler.addJob(job, false);

		ISchedJobDetail newJobDetail = convertToApi(jdPo);
		if (newConfiguration != null) {
			newJobDetail.setJobConfiguration(convertToApi(newConfiguration));
		}

		// Each schedule is pointed at the new job id before scheduleJob, which loads the job by
		// that id and creates both the schedule row and its trigger.
		if (jobDetail.getScheduleList() != null && jobDetail.getScheduleList().isEmpty() == false) {
			List<ISchedJobSchedule> newSchedules = new ArrayList<>(jobDetail.getScheduleList().size());
			for (ISchedJobSchedule schedule : jobDetail.getScheduleList()) {
				schedule.setJobId(newJobDetail.getId());
				ISchedJobSchedule newSchedule = null;
				newSchedule = scheduleJob(schedule);
				newSchedules.add(newSchedule);
			}
			newJobDetail.setScheduleList(newSchedules);
		}
		return newJobDetail;
	}

	/**
	 * Updates description, class, configurable and disabled flags, replaces the configuration and
	 * the Quartz job, then reconciles schedules. Name, category and vendor flag are not written,
	 * so the Quartz key from the stored row stays stable.
	 */
	public ISchedJobDetail updateJob(ISchedJobDetail jobDetail) throws Exception {

		checkPermission(token);
		// No existing jobs are passed, so the validator has no name list to compare against on
		// update.
		ScheduleValidator.validateJob(jobDetail, null);

		SchdOPJobDetail_ jobDetailPO = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_",
				Helper.convert(SchdOPJobDetailId.class, jobDetail.getId()));

		// Compares the requested enabled state with the stored one before the row is overwritten.
		// Computing it after setDisabled would always yield false.
		boolean jobEnabledChanged = jobDetail.isEnabled() != (!jobDetailPO.isDisabled());

		jobDetailPO.setDescription(jobDetail.getDescription());
		jobDetailPO.setJobClass(jobDetail.getJobClass());
		jobDetailPO.setIsConfigurable(jobDetail.isConfigurable());
		jobDetailPO.setDisabled(!jobDetail.isEnabled());
		jobDetailPO.setModifiedBy(token.getActorId());

		jobDetailPO = (SchdOPJobDetail_) pm.updateObject(jobDetailPO);

		// A null configuration leaves existing items untouched, while a non-null one replaces them
		// all.
		updateConfiguration(jobDetail.getJobConfiguration(), jobDetail.getId());

		JobDetail job = JobBuilder.newJob(Class.forName(jobDetail.getJobClass()).asSubclass(org.quartz.Job.class)).storeDurably()
				.usingJobData(new JobDataMap(jobDetail.getData() != null ? jobDetail.getData() : Collections.emptyMap()))
				.withIdentity(jobDetailPO.getSchdOPJobDetailId().toString(), jobDetailPO.getCategory())
				.withDescription(jobDetailPO.getName()).build();
		// Replace is true here so the stored Quartz job is overwritten with the new class and data
		// under the same key.
		scheduler.addJob(job, true);

		// Pausing the job pauses its existing triggers; triggers added later by updateJobSchedules
		// are paused by schedule or reschedule themselves.
		if (jobDetail.isEnabled() == false) {
			scheduler.pauseJob(job.getKey());
		}

		// update schedules
		updateJobSchedules(jobDetail);

		// update Workflow
		if (jobEnabledChanged) {
			// enableJobs or disableJobs rewrite the flag already stored, resume or pause the
			// Quartz job, and flip the enabled state of the cached workflow copies.
			Set<Id> ids = Sets.newHashSet(jobDetail.getId());
			if (jobDetailPO.isDisabled()) {
				disableJobs(ids);
			} else {
				enableJobs(ids);
			}
			updateAssociatedWorkflowCache(jobDetail);

		}

		// Re-reads the job so the result carries the configuration, schedules and Quartz data as
		// they now stand.
		return getJob(Helper.convert(jobDetailPO.getSchdOPJobDetailId()));
	}

	/**
	 * Diffs the incoming schedule list against the job's stored non-deleted schedules by id.
	 * Matching ids are updated, stored ids absent from the input are deleted, and input entries
	 * without an id but with a non-blank cron expression are created.
	 */
	private void updateJobSchedules(ISchedJobDetail jobDetailIn) throws Exception {

		List<ISchedJobSchedule> schedulesIn = jobDetailIn.getScheduleList();
		SchedulerScheduleList scheduleListCurrent = getSchedules(Optional.of(jobDetailIn.getId()));
		List<ISchedJobSchedule> schedulesCurrent = scheduleListCurrent == null ? null
				: scheduleListCurrent.getSchedules();

		// Both lists absent means there is nothing to reconcile.
		if (schedulesIn == null && schedulesCurrent == null) {
			return;
		}

		List<ISchedJobSchedule> updatedSchedules = null;
		List<ISchedJobSchedule> deletedSchedules = null;
		List<ISchedJobSchedule> newSchedules = null;

		if (schedulesIn == null && scheduleListCurrent != null) {
			deletedSchedules = scheduleListCurrent.getSchedules();
		} else if (schedulesIn != null && scheduleListCurrent == null) {
			newSchedules = schedulesIn;
		} else if (schedulesIn != null && scheduleListCurrent != null) {
			// find common ones to update (compare by ID)
			updatedSchedules = schedulesIn.stream().filter(sIn -> {
				// Example: input [id 1, no id with cron "0 0 * * * ?"] against stored [1, 2] gives
				// updated [1], deleted [2] and new [the id-less entry]. An input id that is not
				// stored lands in none of the three lists.
				return scheduleListCurrent.getSchedules().stream()
						.anyMatch(sCurrent -> (sIn.getId() != null && sCurrent.getId().equals(sIn.getId())));
			}).collect(Collectors.toList());

			// find ones that are to be deleted
			deletedSchedules = scheduleListCurrent.getSchedules().stream().filter(sCurrent -> {
				return schedulesIn.stream()
						.noneMatch(sIn -> (sIn.getId() != null && sCurrent.getId().equals(sIn.getId())));
			}).collect(Collectors.toList());

			// find new ones to be created (no ID and a non-blank cron expression)
			newSchedules = schedulesIn.stream().filter(sIn -> {
				return (sIn.getId() == null && StringUtils.isNotBlank(sIn.getCronExpression()));
			}).collect(Collectors.toList());
		}

		// New schedules are created first, deletions follow, and updates run last. Each new
		// schedule is attached to this job's id before creation.
		if (newSchedules != null && newSchedules.size() > 0) {
			for (ISchedJobSchedule schedule : newSchedules) {
				schedule.setJobId(jobDetailIn.getId());
				scheduleJob(schedule);
			}
		}

		if (deletedSchedules != null && deletedSchedules.size() > 0)
			deleteJobSchedules(deletedSchedules.stream().map(s -> s.getId()).collect(Collectors.toSet()));

		if (updatedSchedules != null && updatedSchedules.size() > 0) {
			for (ISchedJobSchedule schedule : updatedSchedules) {
				updateJobSchedule(schedule);
			}
		}
	}

	/**
	 * Replaces the job's configuration wholesale by deleting every stored item for the job and
	 * recreating the incoming ones. An empty item list therefore leaves the job with no
	 * configuration.
	 */
	private void updateConfiguration(ISchedJobConfiguration updatedConfiguration, Id jobDetailId) throws Exception {

		if (updatedConfiguration == null) {
			return;
		}

		// Existing rows are removed first so that re-inserting items that were read earlier does
		// not leave duplicates.
		Criteria delCriteria = new Criteria();
		delCriteria.addCondition("schdJobId", "=", jobDetailId.toString());
		pm.deleteObjects("SchdOPJobConfiguration_", delCriteria);

		for (ISchedJobConfigurationItem configurationItem : updatedConfiguration.getConfigurationItems()) {
			// Each item is bound to this job and its id cleared, so createObject assigns a fresh
			// id instead of reusing a deleted one. The cast assumes the implementation class.
			configurationItem.setJobId(jobDetailId);
			((SchedJobConfigurationItemImpl) configurationItem).setId(null);
			HashMap<String, Object> ciParams = getConfigurationItemMap(
					Helper.convert(SchdOPJobDetailId.class, configurationItem.getJobId()), configurationItem);
			pm.createObject("SchdOPJobConfiguration_", ciParams, true);
		}

	}

	/**
	 * Returns the job's configuration items as one configuration object. It is empty, not null,
	 * when the job has none.
	 */
	public ISchedJobConfiguration getJobConfiguration(final Id jobDetailId) throws Exception {
		Criteria criteria = new Criteria();
		criteria.addCondition("schdJobId", "=", jobDetailId.toString());
		List<SchdOPJobConfiguration_> jobConfigurations = pm.query("SchdOPJobConfiguration_", criteria);
		return convertToApi(jobConfigurations);
	}

	/**
	 * Builds the column map shared by createJob and updateConfiguration for one configuration row.
	 */
	private HashMap<String, Object> getConfigurationItemMap(final SchdOPJobDetailId jobDetailId,
			ISchedJobConfigurationItem configurationItem) {
		HashMap<String, Object> ciParams = new HashMap<>();
		ciParams.put("schdJobId", jobDetailId);
		ciParams.put("fieldName", configurationItem.getFieldName());
		ciParams.put("fieldType", configurationItem.getFieldType());
		ciParams.put("fieldValue", configurationItem.getFieldValue());
		ciParams.put("isEncrypted", configurationItem.isEncrypted());
		return ciParams;
	}

	/**
	 * Enables each job in turn: the stored flag is cleared, cached workflow copies are marked
	 * enabled, and the Quartz job is resumed so its triggers fire again. A missing or soft-deleted
	 * id stops the loop with SCHEDULER_JOB_DOESNT_EXIST, leaving earlier ids already enabled.
	 */
	public void enableJobs(Set<Id> ids) throws Exception {

		checkPermission(token);

		for (Id id : ids) {
			SchdOPJobDetail_ poJobDetails = null;

			try {
				poJobDetails = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_",
						Helper.convert(SchdOPJobDetailId.class, id));
				// A soft-deleted row is treated the same as a missing one by rethrowing the
				// not-found exception into the catch below.
				if (poJobDetails.isDeleted()) {
					throw new PersistentObjectNotFoundException();
				}
			} catch (PersistentObjectNotFoundException e) {
				throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_DOESNT_EXIST, Arrays.asList(id.toString()), null);
			}

			poJobDetails.setModifiedBy(token.getActorId());
			poJobDetails.setModifiedDate(new Date());
			poJobDetails.setDisabled(false);
			poJobDetails = (SchdOPJobDetail_) pm.updateObject(poJobDetails);

			// enable jobs workflow
			enableWorkflowJob(id, true);

			// Resumes the Quartz job under the same id-plus-category key used when it was added.
			scheduler.resumeJob(
					JobKey.jobKey(poJobDetails.getSchdOPJobDetailId().toString(), poJobDetails.getCategory()));
		}
	}

	/**
	 * Mirror of enableJobs: sets the disabled flag, marks cached workflow copies disabled, and
	 * pauses the Quartz job so none of its triggers fire. Ids are processed in order, and the
	 * first missing or soft-deleted one throws.
	 */
	public void disableJobs(Set<Id> ids) throws Exception {

		checkPermission(token);

		for (Id id : ids) {
			SchdOPJobDetail_ poJobDetails = null;

			try {
				poJobDetails = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_",
						Helper.convert(SchdOPJobDetailId.class, id));
				if (poJobDetails.isDeleted()) {
					throw new PersistentObjectNotFoundException();
				}
			} catch (PersistentObjectNotFoundException e) {
				throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_DOESNT_EXIST, Arrays.asList(id.toString()), null);
			}

			poJobDetails.setModifiedBy(token.getActorId());
			poJobDetails.setModifiedDate(new Date());
			poJobDetails.setDisabled(true);
			poJobDetails = (SchdOPJobDetail_) pm.updateObject(poJobDetails);

			// disable workflow
			enableWorkflowJob(id, false);

			scheduler.pauseJob(
					JobKey.jobKey(poJobDetails.getSchdOPJobDetailId().toString(), poJobDetails.getCategory()));
		}

	}

	/**
	 * Fires the job once immediately through Quartz, independent of its schedules. Missing or
	 * soft-deleted jobs raise SCHEDULER_JOB_DOESNT_EXIST, and disabled ones raise
	 * SCHEDULER_JOB_IS_DISABLED.
	 */
	public void runjobNow(Id jobDetailId) throws Exception {

		checkPermission(token);

		SchdOPJobDetail_ poJobDetails = null;

		try {
			poJobDetails = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_",
					Helper.convert(SchdOPJobDetailId.class, jobDetailId));
			if (poJobDetails.isDeleted()) {
				throw new PersistentObjectNotFoundException();
			}
			if (poJobDetails.isDisabled()) {
				// throw error - job is disabled
				throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_IS_DISABLED, Arrays.asList(jobDetailId.toString()), null);
			}

		} catch (PersistentObjectNotFoundException e) {
			throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_DOESNT_EXIST, Arrays.asList(jobDetailId.toString()), null);
		}

		// triggerJob uses a one-off trigger, so the stored schedules and their next fire times are
		// unaffected.
		scheduler.triggerJob(JobKey.jobKey(poJobDetails.getSchdOPJobDetailId().toString(), poJobDetails.getCategory()));

	}

	/**
	 * Assembles the full job view from four sources: the job row, its configuration rows, its
	 * non-deleted schedules, and the job data map held by Quartz. A soft-deleted job throws
	 * SCHEDULER_JOB_DOESNT_EXIST, and many other methods call this as their existence check.
	 */
	public ISchedJobDetail getJob(Id jobDetailId) throws Exception {
		SchdOPJobDetail_ jdPo = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_",
				Helper.convert(SchdOPJobDetailId.class, jobDetailId));
		ISchedJobDetail jd = convertToApi(jdPo);
		// The conversion runs first, but a deleted row is still rejected before anything is
		// returned.
		if (jdPo.isDeleted()) {
			throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_DOESNT_EXIST, Arrays.asList(jobDetailId.toString()), null);
		}

		// get job configuration items
		Criteria criteria = new Criteria();
		criteria.addCondition("schdJobId", "=", jd.getId().toString());
		List<SchdOPJobConfiguration_> jcPOs = pm.query("SchdOPJobConfiguration_", criteria);
		// Configuration is set only when items exist, so a job without items keeps whatever
		// default the implementation holds.
		if (jcPOs != null && !jcPOs.isEmpty()) {
			ISchedJobConfiguration configuration = convertToApi(jcPOs);
			jd.setJobConfiguration(configuration);
		}

		// get schedule list
		SchedulerScheduleList schedules = this.getSchedules(Optional.of(jd.getId()));
		if (schedules != null) {
			jd.setScheduleList(schedules.getSchedules());
		}

		// get job data
		if (scheduler != null) {
			// Job data lives only in Quartz, not in the store. A missing Quartz job yields an
			// empty map rather than an error.
			JobDetail detail = scheduler
					.getJobDetail(JobKey.jobKey(jdPo.getSchdOPJobDetailId().toString(), jdPo.getCategory()));

			jd.setData(detail != null ? detail.getJobDataMap().getWrappedMap() : Collections.emptyMap());
		}

		return jd;
	}

	/**
	 * Looks the job up by name through the filtered search, including disabled jobs. It returns
	 * the first match, or null when none is found.
	 */
	public ISchedJobDetail getJob(String name) throws Exception {
		IScheduleJobFindOptions options = new ScheduleJobFindOptionsImpl();
		options.setJobName(name);
		options.setIncludeDisabledJobs(true);
		List<ISchedJobDetail> jobs = getJobs(options).getJobs();
		if (jobs.size() > 0)
			return jobs.get(0);
		else
			return null;
	}

	/**
	 * Lists every instance row of the job, with no sorting or paging.
	 */
	public SchedulerJobInstanceList getJobInstances(Id jobDetailId) throws Exception {
		Criteria c = new Criteria();
		c.addCondition("schdJobId", "=", jobDetailId.toString());
		List<SchdOPJobInstance_> instances = pm.query("SchdOPJobInstance_", c);
		return new SchedulerJobInstanceList(instances.stream().map(this::convertToApi).collect(Collectors.toList()));
	}

	/**
	 * Filtered, paged instance search. The total count is read from the first returned row, and an
	 * empty page reports 0.
	 */
	public SchedulerJobInstanceList getJobInstances(ISchedulerJobInstanceFindOptions findOptions) throws Exception {

		SchedulerJobInstanceFilter filter = SchedulerUtil.createSchedulerJobInstanceFilter(findOptions);
		filter.setFilterName("findSchedulerJobInstance");
		List<SchdOPJobInstance_> instances = pm.queryFiltered("SchdOPJobInstance_", filter);
		int totalCount = 0;
		if (instances != null && instances.size() > 0)
			totalCount = instances.get(0).getCount();
		return new SchedulerJobInstanceList(totalCount,
				instances.stream().map(this::convertToApi).collect(Collectors.toList()));
	}

	public ISchedJobInstance getLastScheduledRun(Id jobId, String category) throws Exception {
		return getLastRun(jobId, category, false);
	}

	public ISchedJobInstance getLastManualRun(Id jobId, String category) throws Exception {
		return getLastRun(jobId, category, true);
	}

	/**
	 * Finds the newest scheduled or manual run of a job. Results are sorted by modifiedDate
	 * descending and capped at one, so the single row returned is the latest; no rows gives null.
	 */
	private ISchedJobInstance getLastRun(Id jobId, String category, boolean isManual) throws Exception {
		ISchedulerJobInstanceFindOptions options = new SchedulerJobInstanceFindOptionsImpl();
		options.setJobId(jobId);
		options.setCategory(category);
		options.setIsManual(isManual);
		options.setMaxResults(1);
		options.setSortFieldName("modifiedDate");
		options.setSortDirection(SortDirection.Desc);

		SchedulerJobInstanceFilter filter = SchedulerUtil.createSchedulerJobInstanceFilter(options);
		filter.setFilterName("findSchedulerJobInstance");
		List<SchdOPJobInstance_> instances = pm.queryFiltered("SchdOPJobInstance_", filter);
		if (instances.size() == 0)
			return null;
		else
			return convertToApi(instances.get(0));

	}

	/**
	 * Returns every non-deleted job with its configuration and schedules attached.
	 */
	public SchedulerJobList getJobs() throws Exception {

		Criteria c = new Criteria();
		c.addCondition("isDeleted", "=", "0");
		List<SchdOPJobDetail_> jobs = pm.query("SchdOPJobDetail_", c);

		// get all job configuration
		List<SchdOPJobConfiguration_> jobConfigs = pm.query("SchdOPJobConfiguration_", new Criteria());

		// All configuration rows were loaded without a filter. Grouping in addJobConfigurations
		// attaches only those whose job id is in this list.
		SchedulerJobList jobList = new SchedulerJobList(jobs.stream().map(this::convertToApi)
				.collect(Collectors.toList()));

		addJobConfigurations(jobList, jobConfigs);
		addJobSchedules(jobList);

		return jobList;
	}

	/**
	 * Filtered, paged job search. Configuration and schedules are fetched in one IN query each for
	 * just the jobs on the returned page.
	 */
	public SchedulerJobList getJobs(IScheduleJobFindOptions findOptions) throws Exception {

		ScheduleJobFilter filter = SchedulerUtil.createScheduleJobFilter(findOptions);
		filter.setFilterName("findScheduleJobDetail");

		List<SchdOPJobDetail_> jobs = pm.queryFiltered("SchdOPJobDetail_", filter);

		// The filtered query carries the total match count on its rows, so the first row supplies
		// it. An empty page gives 0.
		int totalCount = 0;
		if (jobs != null && jobs.size() > 0)
			totalCount = jobs.get(0).getCount();
		SchedulerJobList jobList = new SchedulerJobList(totalCount,
				jobs.stream().map(this::convertToApi).collect(Collectors.toList()));

		if (jobList.getJobs().size() > 0) // only if there are jobs, then check for job configurations...
		{
			List<String> stringIds = jobList.getJobs().stream().map(j -> j.getId().toString())
					.collect(Collectors.toList());
			Criteria criteria = new Criteria();
			// Builds an IN list from the numeric job ids, e.g. jobs 5 and 7 give "(5,7)". This is
			// why the empty case is skipped above, since "()" would not be valid.
			criteria.addCondition("schdJobId", "in", "(" + StringUtils.join(stringIds, ',') + ")");
			List<SchdOPJobConfiguration_> jobConfigurations = pm.query("SchdOPJobConfiguration_", criteria);
			addJobConfigurations(jobList, jobConfigurations);

			addJobSchedules(jobList);
		}
		return jobList;
	}

	/**
	 * Groups configuration rows by job id and sets them on the matching jobs. A job that receives
	 * at least one item is also marked configurable, whatever its stored flag says.
	 */
	private void addJobConfigurations(final SchedulerJobList jobList, final List<SchdOPJobConfiguration_> jobConfigs) {
		if (jobConfigs == null || jobConfigs.size() == 0) {
			return;
		}

		// group the job configuration based on SchdOPJobDetailId

		Map<SchdOPJobDetailId, List<SchdOPJobConfiguration_>> jobConfigurationMap = jobConfigs.stream()
				.collect(Collectors.groupingBy(jc -> jc.getSchdOPJobDetailId()));

		jobList.getJobs().stream().forEach(j -> {
			// Map keys are SchdOPJobDetailId, so the API id is converted before the lookup. A
			// plain Id key would never match.
			SchdOPJobDetailId jobDetailId = Helper.convert(SchdOPJobDetailId.class, j.getId());
			if (jobConfigurationMap.containsKey(jobDetailId)) {
				List<SchdOPJobConfiguration_> jobConfiguration = jobConfigurationMap.get(jobDetailId);
				j.setJobConfiguration(convertToApi(jobConfiguration));

				// at least 1 job config exists... job is configurable
				j.setConfigurable(true);
			}
		});

	}

	/**
	 * Loads schedules for all listed jobs in a single IN query and attaches each job's group. A
	 * job with no schedule rows keeps its schedule list unchanged.
	 */
	private void addJobSchedules(final SchedulerJobList jobList) throws Exception {
		List<String> jobIds = jobList.getJobs().stream().map(j -> j.getId().toString()).collect(Collectors.toList());
		if (jobIds.isEmpty()) {
			return;
		}

		Criteria criteria = new Criteria();
		criteria.addCondition("schdJobId", "in", "(" + StringUtils.join(jobIds, ',') + ")");
		// Unlike getSchedules(Optional), there is no isDeleted condition here, so soft-deleted
		// schedule rows are attached as well.
		List<SchdOPJobSchedule_> schedulesPO = pm.query("SchdOPJobSchedule_", criteria);

		Map<SchdOPJobDetailId, List<SchdOPJobSchedule_>> jobScheduleMap = schedulesPO.stream()
				.collect(Collectors.groupingBy(jc -> jc.getSchdOPJobDetailId()));

		jobList.getJobs().stream().forEach(j -> {
			SchdOPJobDetailId jobDetailId = Helper.convert(SchdOPJobDetailId.class, j.getId());
			if (jobScheduleMap.containsKey(jobDetailId)) {
				List<SchdOPJobSchedule_> jobSchedulesPO = jobScheduleMap.get(jobDetailId);
				List<ISchedJobSchedule> jobSchedules = jobSchedulesPO.stream().map(this::convertToApi)
						.collect(Collectors.toList());
				j.setScheduleList(jobSchedules);
			}
		});

	}

	/**
	 * With a job id, returns that job's non-deleted schedules. With an empty Optional, no
	 * condition is added, so every schedule row of every job comes back, deleted ones included.
	 */
	public SchedulerScheduleList getSchedules(Optional<Id> jobDetailId) throws Exception {

		Criteria c = new Criteria();
		if (jobDetailId.isPresent()) {
			c.addCondition("schdJobId", "=", jobDetailId.get().toString());
			c.addCondition("isDeleted", "=", "0");
		}

		List<SchdOPJobSchedule_> schedules = pm.query("SchdOPJobSchedule_", c);
		return new SchedulerScheduleList(schedules.stream().map(this::convertToApi).collect(Collectors.toList()));
	}

	/**
	 * Filtered schedule search, with the total count taken from the first row as in the other
	 * filtered searches. An empty page gives 0.
	 */
	public SchedulerScheduleList getSchedules(IScheduleJobFindOptions findOptions) throws Exception {

		ScheduleJobFilter filter = SchedulerUtil.createScheduleJobSchedFilter(findOptions);
		filter.setFilterName("findScheduleJobSched");

		List<SchdOPJobSchedule_> schedules = pm.queryFiltered("SchdOPJobSchedule_", filter);

		int totalCount = 0;
		if (schedules != null && schedules.size() > 0)
			totalCount = schedules.get(0).getCount();
		return new SchedulerScheduleList(totalCount,
				schedules.stream().map(this::convertToApi).collect(Collectors.toList()));
	}

	/**
	 * Permanently removes each job row and its Quartz job, after the validator confirms no
	 * workflow definition references it. Soft-deleted rows are removed too, since there is no
	 * isDeleted check. A missing row throws SCHEDULER_JOB_DOESNT_EXIST, and any other failure is
	 * wrapped; earlier ids stay deleted.
	 */
	public void hardDeleteJobs(Set<Id> jobIds) throws Exception {
		checkPermission(token);
		for (Id id : jobIds) {
			try {
				SchdOPJobDetailId jobDetailId = Helper.convert(SchdOPJobDetailId.class, id);
				SchdOPJobDetail_ jdPo = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_", jobDetailId);

				ScheduleValidator.validateJobNotUsedByWorkflow(getAssociatedWorkflows(id));

				pm.deleteObject("SchdOPJobDetail_", jobDetailId);

				// Deleting the Quartz job also drops its triggers, so no schedule keeps firing.
				scheduler.deleteJob(JobKey.jobKey(jobDetailId.toString(), jdPo.getCategory()));
			} catch (PersistentObjectNotFoundException e) {
				throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_DOESNT_EXIST, Arrays.asList(id.toString()), null);
			} catch (Exception e) {
				throw new SchedulerServiceException(e);
			}
		}
	}

	/**
	 * Soft-deletes each job: workflow use is checked, every schedule is unscheduled (ended,
	 * flagged deleted and removed from Quartz), then the job row is flagged deleted. The Quartz
	 * job itself stays stored but has no triggers from those schedules.
	 */
	public void deleteJobs(Set<Id> jobIds) throws Exception {
		checkPermission(token);
		for (Id id : jobIds) {
			try {
				SchdOPJobDetailId jobDetailId = Helper.convert(SchdOPJobDetailId.class, id);
				SchdOPJobDetail_ jdPo = (SchdOPJobDetail_) pm.getObject("SchdOPJobDetail_", jobDetailId);

				ScheduleValidator.validateJobNotUsedByWorkflow(getAssociatedWorkflows(id));

				// getSchedules returns only non-deleted schedules, so already deleted ones are not
				// unscheduled a second time.
				SchedulerScheduleList schedulerScheduleList = this.getSchedules(Optional.of(id));
				for (ISchedJobSchedule schedule : schedulerScheduleList.getSchedules()) {
					unschedule(schedule.getId());
				}

				jdPo.setModifiedBy(token.getActorId());
				jdPo.setModifiedDate(new Date());
				jdPo.setDeleted(true);
				jdPo = (SchdOPJobDetail_) pm.updateObject(jdPo);
			} catch (PersistentObjectNotFoundException e) {
				throw new SchedulerServiceException(SchedulerException.SCHEDULER_JOB_DOESNT_EXIST, Arrays.asList(id.toString()), null);
			} catch (Exception e) {
				throw new SchedulerServiceException(e);
			}
		}
	}

	/**
	 * Adds a cron schedule to a job from bare values. The schedule row is stored first and then a
	 * Quartz trigger keyed by that row's id is created, paused if the job is disabled.
	 */
	public ISchedJobSchedule scheduleJob(Id jobDetailId, String cronExpression, Date startAt, Date endAt)
			throws Exception {
		// A null end date becomes the default end date, so both the row and the trigger get a
		// concrete end.
		if (endAt == null)
			endAt = DEFAULT_SCHEDULER_END_DATE;

		// check if the job is deleted
		ISchedJobDetail jd = this.getJob(jobDetailId);
		// getJob above throws for a deleted job before validation runs. The validator also
		// receives the configuration service.
		ScheduleValidator.validateSchedule(jd, jd.getName(), cronExpression, startAt, endAt,
				getServiceFactory().createConfigurationService());

		HashMap<String, Object> params = new HashMap<>();
		params.put("schdJobId", Helper.convert(SchdOPJobDetailId.class, jobDetailId));
		params.put("name", jd.getName());
		// The stored trigger name is a placeholder. The real Quartz trigger name is the schedule
		// row id, set in schedule().
		params.put("triggerName", "unused");
		params.put("triggerGroup", jd.getCategory().toString());
		params.put("cronExpression", cronExpression);
		params.put("startTime", startAt);
		params.put("endTime", endAt);
		params.put("modifiedBy", token.getActorId());
		params.put("modifiedDate", new Date());
		params.put("isDeleted", false);

		// Quartz job key must match the one createJob used: job id plus category name.
		JobDetail qJd = scheduler.getJobDetail(JobKey.jobKey(jd.getId().toString(), jd.getCategory().toString()));

		// The row must be created before the trigger, because the trigger identity is built from
		// its generated id.
		SchdOPJobSchedule_ jsPo = (SchdOPJobSchedule_) pm.createObject("SchdOPJobSchedule_", params, true);

		schedule(qJd, jsPo, startAt, endAt, cronExpression, jd.isEnabled());

		// update associated jobs cache to reflect the new schedule
		updateAssociatedWorkflowCache(jd);

		return convertToApi(jsPo);
	}

	/*
	 * Pushes the given job detail into the cached definitions of the workflows
	 * that use this job.
	 */
	private void updateAssociatedWorkflowCache(ISchedJobDetail jobDetail) throws Exception {
		// Pushes the given job detail into every cached workflow definition that references the
		// job. The cast requires the implementation class, and definitions that cannot be loaded
		// are skipped.
		List<WFProcessDefinition_> processDefinitionPOs = getAssociatedWorkflows(jobDetail.getId());
		if (hasWorkflows(processDefinitionPOs) == false)
			return;

		for (WFProcessDefinition_ processDefinitionPO : processDefinitionPOs) {
			IWFProcessDefinition wfProcessDefinition = getWorkflowProcess(processDefinitionPO);
			if (wfProcessDefinition != null)
				wfProcessDefinition.setSchedJobDetail((SchedJobDetailImpl) jobDetail);
		}
	}

	/**
	 * Fetches a workflow definition from the cache, first with the flag false. Only when that
	 * fails with PROCESS_DEFINITION_DOESNT_EXIST is the lookup retried with the flag true. Any
	 * other workflow error, or a failed retry, yields null, which every caller skips.
	 */
	private IWFProcessDefinition getWorkflowProcess(WFProcessDefinition_ processDefinitionPO) throws Exception {
		IWFProcessDefinition wfProcessDefinition = null;

		try {
			wfProcessDefinition = WFProcessDefinitionCache.getCache().getProcessDefinition(
					Helper.convert(processDefinitionPO.getWFProcessDefinitionId()), false);
		} catch (WFServiceException e) {

			if (e.getCode() == WFException.PROCESS_DEFINITION_DOESNT_EXIST) {

				// retry the lookup with the flag set; other errors are ignored
				try {
					wfProcessDefinition = WFProcessDefinitionCache.getCache().getProcessDefinition(
							Helper.convert(processDefinitionPO.getWFProcessDefinitionId()), true);
				} catch (WFServiceException e1) {
					// ignored
				}

			}
		}
		return wfProcessDefinition;
	}

	/**
	 * Treats null and empty the same, so callers can return early on either.
	 */
	private boolean hasWorkflows(List<WFProcessDefinition_> processDefinitionPOs) {
		if (processDefinitionPOs == null || processDefinitionPOs.size() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Workflow definitions link to a job through their scheduledJobId column.
	 */
	private List<WFProcessDefinition_> getAssociatedWorkflows(Id id) throws Exception {
		Criteria criteria = new Criteria();
		criteria.addCondition("scheduledJobId", "=", id.toString());
		return pm.query("WFProcessDefinition_", criteria);
	}

	/**
	 * Sets the enabled state on the job detail held by each cached workflow definition of the job.
	 * The store and Quartz are not touched here; enableJobs and disableJobs handle those.
	 */
	private void enableWorkflowJob(Id id, boolean enable) throws Exception {
		List<WFProcessDefinition_> processDefinitionPOs = getAssociatedWorkflows(id);
		if (hasWorkflows(processDefinitionPOs) == false)
			return;

		for (WFProcessDefinition_ processDefinitionPO : processDefinitionPOs) {
			IWFProcessDefinition procDef = getWorkflowProcess(processDefinitionPO);
			if (procDef == null)
				continue;
			ISchedJobDetail job = procDef.getSchedJobDetail();
			job.setEnabled(enable);
		}
	}

	/**
	 * Creates a schedule from an API object when it has no id, or updates the stored one through
	 * updateJobSchedule when it does. Creation stores name, description and display JSON, and the
	 * cast requires the implementation class.
	 */
	public ISchedJobSchedule scheduleJob(ISchedJobSchedule jobSchedule) throws Exception {

		Id jobDetailId = jobSchedule.getJobId();
		// check if the job is deleted
		ISchedJobDetail jd = this.getJob(jobDetailId);
		ScheduleValidator.validateSchedule(jd, jobSchedule.getName(), jobSchedule.getCronExpression(),
				jobSchedule.getStartTime(), jobSchedule.getEndTime(), getServiceFactory().createConfigurationService());

		SchdOPJobSchedule_ jsPo = null;
		if (jobSchedule.getId() == null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("schdJobId", Helper.convert(SchdOPJobDetailId.class, jobDetailId));
			params.put("name", jobSchedule.getName());
			params.put("description", jobSchedule.getDescription());
			params.put("jsonDisplay", ((SchedJobScheduleImpl) jobSchedule).getJsonDisplay());
			params.put("triggerName", "unused");
			params.put("triggerGroup", jd.getCategory().toString());
			params.put("cronExpression", jobSchedule.getCronExpression());
			params.put("startTime", jobSchedule.getStartTime());
			// A null end is stored as the default end date.
			Date endTime = jobSchedule.getEndTime();
			endTime = endTime != null ? endTime : DEFAULT_SCHEDULER_END_DATE;

			params.put("endTime", endTime);
			params.put("modifiedBy", token.getActorId());
			params.put("modifiedDate", new Date());
			params.put("isDeleted", false);

			jsPo = (SchdOPJobSchedule_) pm.createObject("SchdOPJobSchedule_", params, true);

			JobDetail qJd = scheduler.getJobDetail(JobKey.jobKey(jd.getId().toString(), jd.getCategory().toString()));

			// The trigger receives the schedule's own end time rather than the defaulted endTime
			// stored above.
			schedule(qJd, jsPo, jobSchedule.getStartTime(), jobSchedule.getEndTime(), jobSchedule.getCronExpression(),
					jd.isEnabled());

			updateAssociatedWorkflowCache(jd);

			return convertToApi(jsPo);
		} else {
			// An id means the schedule already exists, so the update path reloads its row and
			// reschedules the trigger.
			return updateJobSchedule(jobSchedule);
		}
	}

	/**
	 * Changes a stored schedule's cron expression and time window and replaces its Quartz trigger.
	 * A null end becomes the default end date. The owning job is found through the row, so a
	 * deleted job makes getJob throw before anything changes.
	 */
	public ISchedJobSchedule updateJobSchedule(Id jobScheduleId, String cronExpression, Date startAt, Date endAt)
			throws Exception {

		if (endAt == null)
			endAt = DEFAULT_SCHEDULER_END_DATE;

		SchdOPJobSchedule_ jsPo = (SchdOPJobSchedule_) pm.getObject("SchdOPJobSchedule_",
				Helper.convert(SchdOPJobScheduleId.class, jobScheduleId));

		// The job id comes from the stored row, not from the caller, so a schedule cannot be moved
		// to another job here.
		ISchedJobDetail jd = this.getJob((new Id(jsPo.getSchdOPJobDetailId().toString())));

		ScheduleValidator.validateSchedule(jd, jd.getName(), cronExpression, startAt, endAt,
				getServiceFactory().createConfigurationService());

		jsPo.setCronExpression(cronExpression);
		jsPo.setStartTime(startAt);
		jsPo.setEndTime(endAt);
		jsPo.setModifiedBy(token.getActorId());

		jsPo = (SchdOPJobSchedule_) pm.updateObject(jsPo);

		JobDetail qJd = scheduler.getJobDetail(JobKey.jobKey(jd.getId().toString(), jd.getCategory().toString()));

		// reschedule creates the trigger when Quartz no longer has one under this key, otherwise
		// it replaces it. Either way it pauses the job if the job is disabled.
		reschedule(qJd, jsPo, startAt, endAt, cronExpression, jd.isEnabled());

		// update workflow job cache
		updateAssociatedWorkflowCache(jd);

		return convertToApi(jsPo);
	}

	/**
	 * Writes the name, description, display JSON, window and cron expression of an existing
	 * schedule and replaces its trigger. The row id comes from the input, and the job id comes
	 * from the stored row.
	 */
	public ISchedJobSchedule updateJobSchedule(ISchedJobSchedule jobSchedule) throws Exception {
		Id jobScheduleId = jobSchedule.getId();
		SchdOPJobSchedule_ jsPo = (SchdOPJobSchedule_) pm.getObject("SchdOPJobSchedule_",
				Helper.convert(SchdOPJobScheduleId.class, jobScheduleId));
		ISchedJobDetail jd = this.getJob((new Id(jsPo.getSchdOPJobDetailId().toString())));
		ScheduleValidator.validateSchedule(jd, jobSchedule.getName(), jobSchedule.getCronExpression(),
				jobSchedule.getStartTime(), jobSchedule.getEndTime(), getServiceFactory().createConfigurationService());

		Date startTime = jobSchedule.getStartTime();
		// A null end time becomes the default end date for both the row and the trigger.
		Date endTime = jobSchedule.getEndTime() == null ? DEFAULT_SCHEDULER_END_DATE : jobSchedule.getEndTime();
		String cronExpression = jobSchedule.getCronExpression();

		jsPo.setName(jobSchedule.getName());
		jsPo.setDescription(jobSchedule.getDescription());
		jsPo.setJsonDisplay(((SchedJobScheduleImpl) jobSchedule).getJsonDisplay());
		jsPo.setStartTime(startTime);
		jsPo.setEndTime(endTime);
		jsPo.setModifiedBy(token.getActorId());
		jsPo.setCronExpression(jobSchedule.getCronExpression());

		jsPo = (SchdOPJobSchedule_) pm.updateObject(jsPo);
		JobDetail qJd = scheduler.getJobDetail(JobKey.jobKey(jd.getId().toString(), jd.getCategory().toString()));
		reschedule(qJd, jsPo, startTime, endTime, cronExpression, jd.isEnabled());

		updateAssociatedWorkflowCache(jd);

		return convertToApi(jsPo);
	}

	/**
	 * Deletes each schedule: unschedule ends it, flags it deleted and removes its Quartz trigger,
	 * then the row is reloaded and flagged again with a new modified date. Any failure is wrapped
	 * in SchedulerServiceException, and ids handled before the failure stay deleted.
	 */
	public void deleteJobSchedules(Set<Id> jobScheduleIds) throws Exception {

		try {
			for (Id jobScheduleId : jobScheduleIds) {
				unschedule(jobScheduleId);
				SchdOPJobSchedule_ jsPo = (SchdOPJobSchedule_) pm.getObject("SchdOPJobSchedule_",
						Helper.convert(SchdOPJobScheduleId.class, jobScheduleId));
				// Serves only as a check: getJob throws if the owning job is missing or
				// soft-deleted.
				this.getJob((new Id(jsPo.getSchdOPJobDetailId().toString())));

				jsPo.setModifiedDate(new Date());
				jsPo.setModifiedBy(token.getActorId());
				jsPo.setDeleted(true);
				jsPo = (SchdOPJobSchedule_) pm.updateObject(jsPo);

				// The workflow cache receives the job re-read after the deletion, so its schedule
				// list no longer holds this schedule.
				updateAssociatedWorkflowCache(getJob(Helper.convert(jsPo.getSchdOPJobDetailId())));

			}
		} catch (Exception e) {
			throw new SchedulerServiceException(e);
		}
	}

	/**
	 * Ends the schedule at the current time, flags it deleted, removes it from the schedule lists
	 * of cached workflow copies of the job, and finally unschedules its Quartz trigger. The owning
	 * job must exist and not be deleted, since getJob runs first.
	 */
	public void unschedule(Id jobScheduleId) throws Exception {

		SchdOPJobSchedule_ jsPo = (SchdOPJobSchedule_) pm.getObject("SchdOPJobSchedule_",
				Helper.convert(SchdOPJobScheduleId.class, jobScheduleId));

		ISchedJobDetail jd = this.getJob((new Id(jsPo.getSchdOPJobDetailId().toString())));

		// Setting the end time to now records when the schedule stopped, alongside the deleted
		// flag.
		jsPo.setEndTime(new Date());
		jsPo.setModifiedBy(token.getActorId());
		jsPo.setDeleted(true);
		jsPo = (SchdOPJobSchedule_) pm.updateObject(jsPo);

		// Update workflow job cache
		// update job details for each of the job detail
		List<WFProcessDefinition_> processDefinitionPOs = getAssociatedWorkflows(jd.getId());
		// Cached copies are edited in place by removing the schedule whose id matches. Copies that
		// do not hold it are left as they are.
		if (hasWorkflows(processDefinitionPOs)) {
			for (WFProcessDefinition_ processDefinitionPO : processDefinitionPOs) {
				IWFProcessDefinition procDef = getWorkflowProcess(processDefinitionPO);
				if (procDef == null)
					continue;
				ISchedJobDetail job = procDef.getSchedJobDetail();
				List<ISchedJobSchedule> schdList = job.getScheduleList();
				Optional<ISchedJobSchedule> schedule = schdList.stream().filter(sIn -> sIn.getId().equals(jobScheduleId))
						.findFirst();
				if (schedule.isPresent()) {
					schdList.remove(schedule.get());
					job.setScheduleList(schdList);
				}
			}
		}

		// The trigger key is schedule row id plus trigger group, the same key schedule() built.
		scheduler.unscheduleJob(
				TriggerKey.triggerKey(jsPo.getSchdOPJobScheduleId().toString(), jsPo.getTriggerGroup()));
	}

	/**
	 * Copies a job row into the API type. The category string must equal a JobDetailCategory
	 * constant name, or valueOf throws. Creator and modifier ids are turned into actor names
	 * through UserGroupCache.
	 */
	private ISchedJobDetail convertToApi(SchdOPJobDetail_ jobDetailPO) {
		SchedJobDetailImpl jd = new SchedJobDetailImpl();

		jd.setId(Helper.convert(jobDetailPO.getSchdOPJobDetailId()));
		jd.setName(jobDetailPO.getName());
		jd.setDescription(jobDetailPO.getDescription());
		jd.setJobClass(jobDetailPO.getJobClass());
		String category = jobDetailPO.getCategory();
		jd.setCategory(JobDetailCategory.valueOf(category));
		jd.setType(JobDetailType.getValue(jobDetailPO.getType()));
		jd.setEnabled(!jobDetailPO.isDisabled());
		jd.setConfigurable(jobDetailPO.isConfigurable());
		jd.setCreatedDate(jobDetailPO.getCreatedDate());
		jd.setModifiedDate(jobDetailPO.getModifiedDate());
		jd.setCreatedBy(UserGroupCache.getActor(jobDetailPO.getCreatedBy()).getName());
		jd.setModifiedBy(UserGroupCache.getActor(jobDetailPO.getModifiedBy()).getName());
		jd.setSuppliedByVendor(jobDetailPO.isSuppliedByVendor());
		return jd;
	}

	/**
	 * Builds one configuration object holding an item for each row in list order. An empty list
	 * gives an empty configuration.
	 */
	private ISchedJobConfiguration convertToApi(List<SchdOPJobConfiguration_> jobConfigurationPO) {
		SchedJobConfigurationImpl configuration = new SchedJobConfigurationImpl();
		for (SchdOPJobConfiguration_ configurationItemPO : jobConfigurationPO) {
			SchedJobConfigurationItemImpl configurationItem = new SchedJobConfigurationItemImpl();
			configurationItem.setId(Helper.convert(configurationItemPO.getSchdOPJobConfigurationId()));
			configurationItem.setJobId(Helper.convert(configurationItemPO.getSchdOPJobDetailId()));
			configurationItem.setFieldName(configurationItemPO.getFieldName());
			configurationItem.setFieldType(configurationItemPO.getFieldType());
			configurationItem.setFieldValue(configurationItemPO.getFieldValue());
			configurationItem.setEncrypted(configurationItemPO.isEncrypted());

			configuration.addConfigurationItem(configurationItem);
		}

		return configuration;
	}

	/**
	 * Copies an instance row into the API type. An instance created without a schedule keeps a
	 * null schedule id instead of a converted one.
	 */
	private ISchedJobInstance convertToApi(SchdOPJobInstance_ jobInstancePO) {
		SchedJobInstanceImpl ji = new SchedJobInstanceImpl();

		ji.setId(Helper.convert(jobInstancePO.getSchdOPJobInstanceId()));
		ji.setJobId(Helper.convert(jobInstancePO.getSchdOPJobDetailId()));
		ji.setJobScheduleId(jobInstancePO.getSchdOPJobScheduleId() == null ? null
				: Helper.convert(jobInstancePO.getSchdOPJobScheduleId()));
		ji.setJobInstanceProcId(Helper.convert(jobInstancePO.getSchdOPJobInstanceProcId()));
		ji.setCreatedDate(jobInstancePO.getCreatedDate());
		ji.setModifiedDate(jobInstancePO.getModifiedDate());

		return ji;
	}

	/**
	 * Copies a schedule row into the API type and, when Quartz still holds its trigger, adds the
	 * next and previous fire times and a readable summary of the cron expression.
	 */
	private ISchedJobSchedule convertToApi(SchdOPJobSchedule_ jobSchedulePO) {
		SchedJobScheduleImpl js = new SchedJobScheduleImpl();
		js.setId(Helper.convert(jobSchedulePO.getSchdOPJobScheduleId()));
		js.setJobId(Helper.convert(jobSchedulePO.getSchdOPJobDetailId()));
		js.setName(jobSchedulePO.getName());
		js.setDescription(jobSchedulePO.getDescription());
		js.setJsonDisplay(jobSchedulePO.getJsonDisplay());
		js.setTriggerCategory(jobSchedulePO.getTriggerGroup());
		js.setTriggerName(jobSchedulePO.getTriggerName());
		js.setCronExpression(jobSchedulePO.getCronExpression());
		js.setStartTime(jobSchedulePO.getStartTime());
		js.setEndTime(jobSchedulePO.getEndTime());

		// Any lookup or cast failure is swallowed, so deleted or missing triggers still yield a
		// schedule, just without fire times.
		try {
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(
					jobSchedulePO.getSchdOPJobScheduleId().toString(), jobSchedulePO.getTriggerGroup()));

			if (trigger != null) {
				js.setNextFireTime(trigger.getNextFireTime());

				js.setPreviousFireTime(trigger.getPreviousFireTime());
				// The cast holds for triggers built in this class, which all use a cron schedule.
				js.setExpressionSummary(((CronTrigger) trigger).getExpressionSummary());
			}

		} catch (Exception e) {
			// do not throw exception if trigger cannot be located
		}

		return js;
	}

	/**
	 * Builds and registers a new cron trigger for the Quartz job, identified by the schedule row
	 * id and trigger group. Quartz rejects a trigger whose key already exists, which is why
	 * updates go through reschedule instead.
	 */
	private void schedule(JobDetail qJd, SchdOPJobSchedule_ jsPo, Date startAt, Date endAt, String cronExpression,
			boolean jobEnabled) throws Exception {

		// Misfire handling is set to do nothing, so runs missed while the scheduler was down are
		// skipped and the trigger waits for its next cron time.
		Trigger trigger = TriggerBuilder.newTrigger().forJob(qJd)
				.withIdentity(jsPo.getSchdOPJobScheduleId().toString(), jsPo.getTriggerGroup())
				.startAt(DateUtils.addSeconds(startAt, SCHEDULER_TRIGGER_DELAY)).endAt(endAt)
				.withSchedule(
						CronScheduleBuilder.cronSchedule(cronExpression).withMisfireHandlingInstructionDoNothing())
				.build();

		scheduler.scheduleJob(trigger);

		// Pausing the whole job also pauses the trigger just added, so a disabled job gets
		// schedules without firing.
		if (jobEnabled == false)
			scheduler.pauseJob(qJd.getKey());
	}

	/**
	 * Builds the same trigger as schedule() but swaps it in place when a trigger with that key
	 * exists, or registers it fresh when it does not.
	 */
	private void reschedule(JobDetail qJd, SchdOPJobSchedule_ jsPo, Date startAt, Date endAt, String cronExpression,
			boolean jobEnabled) throws Exception {

		Trigger newTrigger = TriggerBuilder.newTrigger().forJob(qJd)
				.withIdentity(jsPo.getSchdOPJobScheduleId().toString(), jsPo.getTriggerGroup())
				.startAt(DateUtils.addSeconds(startAt, SCHEDULER_TRIGGER_DELAY)).endAt(endAt)
				.withSchedule(
						CronScheduleBuilder.cronSchedule(cronExpression).withMisfireHandlingInstructionDoNothing())
				.build();

		TriggerKey key = TriggerKey.triggerKey(jsPo.getSchdOPJobScheduleId().toString(), jsPo.getTriggerGroup());
		// A trigger can be absent, for example after unschedule removed it, and rescheduleJob
		// needs an existing key to replace.
		if (scheduler.getTrigger(key) == null) {
			scheduler.scheduleJob(newTrigger);
		} else {
			scheduler.rescheduleJob(TriggerKey.triggerKey(jsPo.getSchdOPJobScheduleId().toString(), jsPo.getTriggerGroup()),
					newTrigger);
		}

		if (jobEnabled == false)
			scheduler.pauseJob(qJd.getKey());
	}

	/**
	 * Passes when the actor holds the scheduler permission or, failing that, when WFUtil grants
	 * workflow permission. Both a denied workflow check and an error from it end in
	 * ILLEGAL_SCHEDULER_OPERATION.
	 */
	private static void checkPermission(AuroraAccessToken token) throws SchedulerServiceException {
		boolean hasPermission = SecurityUtil.hasPermission(token.getActorId(), SCHEDULER_PERMISSION);
		if (!hasPermission) {
			try {
				if (WFUtil.checkWorkflowPermission(token)) {
					return;
				}
			} catch (WFServiceException e) {
				throw new SchedulerServiceException(SchedulerException.ILLEGAL_SCHEDULER_OPERATION, null);
			}
			throw new SchedulerServiceException(SchedulerException.ILLEGAL_SCHEDULER_OPERATION, null);
		}
	}
}
