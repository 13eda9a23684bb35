/*
 * Tests rule definitions through the rule service, and calculation rules through saves and bulk
 * runs. The session and rule service are set once before all tests. rule() builds an enabled rule
 * whose one setFields action writes a field from a given evaluation unit, and field() builds
 * object-field references. task(), bulkRun(), logs(), queued() and followUp() wrap the resource,
 * rule and process services. Tests needing the calculation queue or bulk runs start the scheduler
 * through the platform's startup and shut it down in finally, so each such test starts its own.
 * Bulk-run checks read the process status and its log, whose last entry carries the counts.
 */
package com.ibm.openpages.api.service.local.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.openpages.api.application.LocalMailServer;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.ProcessLogQueryOptions;
import com.ibm.openpages.api.process.ProcessQueryOptions;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.rule.BulkRunCalculationsOptions;
import com.ibm.openpages.api.rule.ITBCalculationAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.ITBRuleFactory;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.IProcessService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ITBRuleService;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.aurora.service.common.OpenpagesStartup;

import java.sql.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;

/**
 * Rules through the rule service, and a calculation rule recomputing a field after saves, through the platform's
 * start of the calculation queue; bulk runs of a calculation: terminated while they wait for the queue, failing on
 * every object, on objects failing two calculations, of a disabled rule, and good.
 */
class RulesAndCalculationsTest {

	/**
	 * Shared by every test and set before any test runs; every helper builds its services from it.
	 */
	static IServiceFactory services;

	static ITBRuleService rules;

	@BeforeAll
	static void administrator() {
		services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		rules = services.createRuleService();
	}

	/** A rule on the type whose one action sets the field to the value. */
	static ITBRuleDefinition rule(String name, String type, TBRuleDefinitionType ruleType, String field, IWFEvalUnit value) {
		ITBRuleFactory factory = rules.getRuleFactory();
		IWorkflowFactory workflows = services.createWorkflowService().getWorkflowFactory();
		ITBRuleDefinition rule = factory.createRuleDefinition(name, null);
		rule.setObjectType(type);
		rule.setType(ruleType);
		// Rules start enabled; a test that wants a disabled rule turns it off before saving, as
		// the disabled-rule test does.
		rule.setEnabled(true);
		// The setFields action is used through ITBCalculationAction to reach its field setters, so
		// the cast relies on the factory returning that type.
		ITBCalculationAction action = (ITBCalculationAction) factory.createRuleAction(TBRuleActionType.setFields);
		action.setName("Set");
		// The setter targets the named field on the rule's own object, with no type or reference;
		// its value is set next through the list, so it must stay the first setter.
		action.setFieldSetters(List.of(workflows.createFieldSetter(field(field, null, null))));
		action.getFieldSetters().get(0).setValue(value);
		rule.addAction(action);
		return rule;
	}

	/**
	 * Builds an object-field evaluation unit from a field name, the type that holds the field and
	 * how that object is reached from the rule's object; rule() passes null for both when the
	 * field is on the object itself.
	 */
	static IWFObjectFieldEval field(String name, String type, WFObjectReferenceType reference) {
		IWFObjectFieldEval field = (IWFObjectFieldEval) services.createWorkflowService().getWorkflowFactory()
				.createEvalUnit(WFEvalType.objectField);
		field.setField(name);
		field.setObjectType(type);
		field.setReferenceType(reference);
		return field;
	}

	@Test
	void aRuleWithoutACategoryIsMadeAndListed() {
		Id id = rules.createRuleDefinition(rule("RCT Rule", "SOXMilestone", TBRuleDefinitionType.standard, "System Fields:Comment",
				services.createWorkflowService().getWorkflowFactory().createStringEval("checked"))).getId();

		ITBRuleDefinitionFindOptions options = rules.getRuleFactory().createRuleDefinitionFindOptions();
		options.setIncludeDisabledRules(true);
		options.setRetrieveLatestVersions(true);
		// The listing includes disabled rules and latest versions, and the new rule is picked out
		// by id; orElseThrow fails the test with NoSuchElementException if it is absent.
		ITBRuleDefinition listed = rules.getRuleDefinitions(options).getRuleDefinitions().stream()
				.filter(r -> r.getId().equals(id)).findFirst().orElseThrow();
		assertEquals("RCT Rule", listed.getName());
		assertNull(listed.getCategory());
	}

	@Test
	void aRuleWithADraftIsUpdatedFromItsPublishedVersion() {
		Id id = rules.createRuleDefinition(rule("RCT Drafted", "SOXMilestone", TBRuleDefinitionType.standard, "System Fields:Comment",
				services.createWorkflowService().getWorkflowFactory().createStringEval("one"))).getId();
		rules.publishRuleDefinition(id);
		// After publishing, this update leaves the rule with a draft, so the next update goes over
		// a rule that already has one.
		rules.updateRuleDefinition(setValue(rules.getRuleDefinition(id, false).clone(), "two"));

		rules.updateRuleDefinition(setValue(rules.getRuleDefinition(id, false).clone(), "three"));

		// The rule read with true must carry the last value written, "three".
		assertEquals("three", ((IWFStringEval) ((ITBCalculationAction) rules.getRuleDefinition(id, true).getActions().get(0))
				.getFieldSetters().get(0).getValue()).getValue());
	}

	/**
	 * Reaches the first action's first setter, which rule() built from a string evaluation, and
	 * changes its text in place; it returns the same rule so the call can feed an update directly.
	 */
	static ITBRuleDefinition setValue(ITBRuleDefinition rule, String value) {
		((IWFStringEval) ((ITBCalculationAction) rule.getActions().get(0)).getFieldSetters().get(0).getValue()).setValue(value);
		return rule;
	}

	@Test
	void aCalculatedFieldIsSetOnCreateAndRecomputedByTheQueueAfterItsParentIsSaved() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			// The calculation copies the parent issue's due date into the task's follow-up date,
			// reaching the issue as the task's direct parent.
			Id calc = rules.createRuleDefinition(rule("RCT Follow-Up", "SOXTask", TBRuleDefinitionType.calculation,
					"OPSS-Task:Follow-Up Date", field("OPSS-Iss:Due Date", "SOXIssue", WFObjectReferenceType.directParent))).getId();
			rules.publishRuleDefinition(calc);

			IResourceService resources = services.createResourceService();
			ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
			ITypeDefinition taskType = services.createMetaDataService().getType("SOXTask");
			IGRCObject issue = resources.getResourceFactory().createGRCObject("RCT-Issue", issueType);
			issue.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
			((IDateField) issue.getField("OPSS-Iss:Due Date")).setValue(Date.valueOf("2024-05-31"));
			issue = resources.saveResource(issue);
			IGRCObject task = resources.getResourceFactory().createGRCObject("RCT-Task", taskType);
			task.setParentFolder(resources.getFolder(taskType.getRootFolderPath()));
			task.setPrimaryParent(issue.getId());
			Id taskId = resources.saveResource(task).getId();
			// The value is asserted right after the task's save, with no wait, so creating the
			// task already sets it from the parent.
			assertEquals(Date.valueOf("2024-05-31"), followUp(taskId));

			issue = resources.getGRCObject(issue.getId());
			((IDateField) issue.getField("OPSS-Iss:Due Date")).setValue(Date.valueOf("2024-07-01"));
			resources.saveResource(issue);
			// The recompute after the parent's save is awaited by polling up to 100 times at 100
			// ms, about ten seconds, before the assertion.
			for (int i = 0; i < 100 && !Date.valueOf("2024-07-01").equals(followUp(taskId)); i++) {
				Thread.sleep(100);
			}
			assertEquals(Date.valueOf("2024-07-01"), followUp(taskId));
			// It then waits for the rule's queue to empty and checks that the value still holds
			// once nothing is left queued.
			for (int i = 0; i < 100 && queued(calc) > 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(0, queued(calc));
			assertEquals(Date.valueOf("2024-07-01"), followUp(taskId));
		} finally {
			quartz.shutdown();
		}
	}

	@Test
	void aBulkRunTerminatedWhileItWaitsForTheQueueStaysTerminated() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			Id calc = rules.createRuleDefinition(rule("RCT Bulk", "SOXIssue", TBRuleDefinitionType.calculation,
					"OPSS-Iss:Assignee", services.createWorkflowService().getWorkflowFactory().createStringEval("jsmith"))).getId();
			rules.publishRuleDefinition(calc);
			IResourceService resources = services.createResourceService();
			ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
			IGRCObject issue = resources.getResourceFactory().createGRCObject("RCT-Bulk-Issue", issueType);
			issue.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
			List<Id> issues = List.of(resources.saveResource(issue).getId());
			// The other bulk-run tests read a finished process right after bulkRun returns, so the
			// run is started on another thread here while this thread watches the process list.
			CompletableFuture<Id> run = CompletableFuture.supplyAsync(() -> bulkRun(calc, issues));

			IProcessService processes = services.createProcessService();
			ProcessQueryOptions bulkRuns = new ProcessQueryOptions();
			bulkRuns.addProcessType(new Id("320"));
			List<IProcessInfo> running = List.of();
			// This loop has no sleep and repeats until an unfinished process of that type appears.
			// If the run ends first, running stays empty and get(0) below throws, failing the
			// test.
			while (running.isEmpty() && !run.isDone()) {
				running = processes.getProcessList(bulkRuns).stream().filter(p -> !p.isFinished()).toList();
			}
			// The run is terminated while it waits; run.get then allows 30 seconds for it to
			// return, and it must return this same process id.
			processes.terminateProcess(running.get(0).getProcessId());
			assertEquals(running.get(0).getProcessId(), run.get(30, TimeUnit.SECONDS));
			// The user-terminated status must remain after the run returns.
			assertEquals(ProcessStatus.STATUS_TERMINATED_USER, processes.getProcess(running.get(0).getProcessId()).getStatus());
		} finally {
			quartz.shutdown();
		}
	}

	@Test
	void aBulkRunWhoseCalculationFailsListsTheObjectsEndsWithItsCountsAndMailsTheSubmitter() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try (LocalMailServer mail = new LocalMailServer()) {
			// The SMTP port setting is pointed at the local mail server through a system property
			// and cleared in finally, so later tests don't use a closed port.
			System.setProperty("/OpenPages/Applications/Common/Email/SMTP Port", String.valueOf(mail.port()));
			Id calc = rules.createRuleDefinition(rule("RCT Failing", "SOXTask", TBRuleDefinitionType.calculation,
					"OPSS-Task:Follow-Up Date", addDays())).getId();
			rules.publishRuleDefinition(calc);
			// Both tasks hold a user name as assignee, so the calculation fails on each one.
			Id run = bulkRun(calc, List.of(task("RCT-Failing-1"), task("RCT-Failing-2")));

			// A run whose objects failed ends with partial success rather than an error status.
			assertEquals(ProcessStatus.STATUS_FINISHED_PARTIAL_SUCCESS, services.createProcessService().getProcess(run).getStatus());
			List<IProcessLog> logs = logs(run);
			// Each failed object adds a warning whose message is the object's name; the names are
			// sorted, so processing order doesn't matter.
			assertEquals(List.of("RCT-Failing-1", "RCT-Failing-2"), logs.stream()
					.filter(l -> l.getStatus() == ProcessStatus.STATUS_WARNING).map(IProcessLog::getStatusMessage).sorted().toList());
			// The last log entry's parameters are counts, here 0 succeeded and 2 failed; the good
			// run later gives "2", "0", "0".
			assertEquals(List.of("0", "2", "0"), logs.get(logs.size() - 1).getStatusTranslationParams());
			// Exactly one mail reaches the local server for this run.
			assertEquals(1, mail.received(1).size());
		} finally {
			System.clearProperty("/OpenPages/Applications/Common/Email/SMTP Port");
			quartz.shutdown();
		}
	}

	@Test
	void anObjectFailingTwoCalculationsIsListedByTheBulkRunOfEachAndRunsInARowListEveryFailure() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			Id note = rules.createRuleDefinition(rule("RCT Bad Note", "SOXTask", TBRuleDefinitionType.calculation,
					"OPSS-Task:Follow-Up Date", addDays())).getId();
			rules.publishRuleDefinition(note);
			Id due = rules.createRuleDefinition(rule("RCT Bad Due", "SOXTask", TBRuleDefinitionType.calculation,
					"OPSS-Task:Due Date", addDays())).getId();
			rules.publishRuleDefinition(due);
			List<Id> tasks = List.of(task("RCT-Both-1"), task("RCT-Both-2"), task("RCT-Both-3"), task("RCT-Both-4"));
			// This run of the other rule fails first on the same four tasks, so each task already
			// carries a failure when the later runs start.
			bulkRun(note, tasks);
			// Ten runs in a row must each list all four tasks and count 4 failures, so earlier
			// failures from this rule or the other one never hide a task.
			for (int i = 0; i < 10; i++) {
				List<IProcessLog> logs = logs(bulkRun(due, tasks));
				assertEquals(List.of("RCT-Both-1", "RCT-Both-2", "RCT-Both-3", "RCT-Both-4"), logs.stream()
						.filter(l -> l.getStatus() == ProcessStatus.STATUS_WARNING).map(IProcessLog::getStatusMessage).sorted().toList());
				assertEquals(List.of("0", "4", "0"), logs.get(logs.size() - 1).getStatusTranslationParams());
			}
		} finally {
			quartz.shutdown();
		}
	}

	/** A date ten days after a user name: fails on every task. */
	static IWFCalculationEval addDays() {
		IWFCalculationEval addDays = (IWFCalculationEval) services.createWorkflowService().getWorkflowFactory()
				.createEvalUnit(WFEvalType.calculation);
		// Tasks made by task() hold a text user name as assignee, which is what makes this
		// expression fail.
		addDays.setExpression("addDays([$OPSS-Task:Assignee$], 10)");
		return addDays;
	}

	@Test
	void aBulkRunOfADisabledRuleEndsWithItsWarningAndAGoodRunSucceeds() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			ITBRuleDefinition off = rule("RCT Off", "SOXTask", TBRuleDefinitionType.calculation, "System Fields:Description",
					services.createWorkflowService().getWorkflowFactory().createStringEval("off"));
			// The rule is disabled before it is saved and published, so the published version is
			// disabled too.
			off.setEnabled(false);
			Id disabled = rules.createRuleDefinition(off).getId();
			rules.publishRuleDefinition(disabled);
			Id good = rules.createRuleDefinition(rule("RCT Good", "SOXTask", TBRuleDefinitionType.calculation, "System Fields:Comment",
					services.createWorkflowService().getWorkflowFactory().createStringEval("checked"))).getId();
			rules.publishRuleDefinition(good);
			List<Id> tasks = List.of(task("RCT-Good-1"), task("RCT-Good-2"));

			Id warned = bulkRun(disabled, tasks);
			// Running a disabled rule finishes with a warning status instead of running the
			// calculation.
			assertEquals(ProcessStatus.STATUS_FINISHED_WARNING, services.createProcessService().getProcess(warned).getStatus());
			Id run = bulkRun(good, tasks);
			assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, services.createProcessService().getProcess(run).getStatus());
			// Both tasks count as succeeded and none failed or in the third count.
			assertEquals(List.of("2", "0", "0"), logs(run).get(logs(run).size() - 1).getStatusTranslationParams());
		} finally {
			quartz.shutdown();
		}
	}

	/**
	 * Saves a task in its type's root folder with a text assignee, the value addDays fails on.
	 */
	static Id task(String name) {
		IResourceService resources = services.createResourceService();
		ITypeDefinition taskType = services.createMetaDataService().getType("SOXTask");
		IGRCObject task = resources.getResourceFactory().createGRCObject(name, taskType);
		task.setParentFolder(resources.getFolder(taskType.getRootFolderPath()));
		((IStringField) task.getField("OPSS-Task:Assignee")).setValue("jsmith");
		return resources.saveResource(task).getId();
	}

	/**
	 * Starts a bulk run of the rule over the given objects and returns its process id; the tests
	 * read that process as finished right after this returns.
	 */
	static Id bulkRun(Id rule, List<Id> objects) {
		BulkRunCalculationsOptions options = new BulkRunCalculationsOptions();
		options.setRuleDefinitionId(rule);
		options.setResourceIds(objects);
		return rules.startCalculationsInBulk(options);
	}

	/**
	 * Uses default query options; the tests treat the last entry returned as the run's summary.
	 */
	static List<IProcessLog> logs(Id process) {
		return services.createProcessService().getProcessLogs(process, new ProcessLogQueryOptions());
	}

	static int queued(Id rule) {
		// Reads the rule's count of objects still in the calculation queue; get(rule) relies on
		// the stats map holding an entry for the id that was asked for.
		return rules.getCalcStats(Set.of(rule)).get(rule).getObjectsInCalcQueue();
	}

	/**
	 * Reloads the task and returns its follow-up date as a java.sql.Date, or null when it is
	 * unset. Equality with Date.valueOf still compares milliseconds, so only a value at local
	 * midnight of that day matches.
	 */
	static java.util.Date followUp(Id taskId) {
		java.util.Date value = ((IDateField) services.createResourceService().getGRCObject(taskId).getField("OPSS-Task:Follow-Up Date")).getValue();
		return value == null ? null : new Date(value.getTime());
	}
}
