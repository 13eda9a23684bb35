/*
 * Drives the local session-bean services as an administrator and as a plain user, and asserts the
 * error code each broken rule raises. The cases are workflow definitions, transitions and
 * calculations, tags and the store filters behind find options, themes, scheduler jobs and their
 * runs, the reminder job's mails, process ids, and vendor solutions. Sign-in happens once through
 * SessionBeansTest, whose services, issue type and issue helper this class shares. Tests that run
 * jobs start a Quartz scheduler and shut it down in finally. Mail goes to a LocalMailServer whose
 * port is set as a system property and cleared afterwards.
 */
package com.ibm.openpages.api.service.ejb;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.LocalMailServer;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.IFindGroupCondition;
import com.ibm.openpages.api.configuration.IFindInCondition;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition.RelationalOp;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.ProcessLogQueryOptions;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.ISchedJobInstance;
import com.ibm.openpages.api.scheduler.JobDetailCategory;
import com.ibm.openpages.api.scheduler.JobDetailType;
import com.ibm.openpages.api.security.GroupInfo;
import com.ibm.openpages.api.security.UserInfo;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ISolutionService;
import com.ibm.openpages.api.service.ITagService;
import com.ibm.openpages.api.service.IThemeService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.service.local.process.GenericProcess;
import com.ibm.openpages.api.service.local.scheduler.SchedJobConfigurationImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.ibm.openpages.api.service.local.scheduler.jobs.WorkflowActivityNotificationJob;
import com.ibm.openpages.api.service.local.scheduler.jobs.WorkflowAutoStartJob;
import com.ibm.openpages.api.service.local.solution.SolutionImpl;
import com.ibm.openpages.api.service.local.theme.ThemeImpl;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.SolutionType;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.TagList;
import com.ibm.openpages.api.theme.ITheme;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityNotificationDefinition;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFDateEval;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;
import com.openpages.aurora.service.common.OpenpagesStartup;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.framework.process.ProcessMonitor;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessStore;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import javax.mail.internet.MimeMessage;

import org.quartz.Scheduler;

/**
 * The rules and error paths the session beans rest on: definition checks, names that must be unique, permissions,
 * vendor-supplied items, and the store's filters behind the find options.
 */
class SessionBeanRulesTest {

	/**
	 * The administrator's services, taken from SessionBeansTest once it has signed in.
	 */
	static IServiceFactory services;

	/**
	 * A user without administrative rights, used for the permission checks.
	 */
	static IServiceFactory plainUser;

	@BeforeAll
	static void signIn() {
		// Must run first: it fills SessionBeansTest.services, which the next line reads.
		SessionBeansTest.administrator();
		services = SessionBeansTest.services;
		plainUser = LocalServicesTest.signIn("jsmith", "J.Smith.2024");
	}

	/** The error code the call fails with. */
	static long code(Executable call) {
		// Fails the test unless the call throws OpenPagesException, and unwraps the numeric code
		// so tests can compare it with long literals.
		return assertThrows(OpenPagesException.class, call).getCode().getCode();
	}

	/** A definition on issues: Start -Submit-> Review -Approve-> Done, changed by the caller. */
	static IWFProcessDefinition definition(String name, Consumer<IWFProcessDefinition> change) {
		return definition(name, SessionBeansTest.issueType.getId(), change);
	}

	/** The same definition on the given type. */
	static IWFProcessDefinition definition(String name, Id type, Consumer<IWFProcessDefinition> change) {
		IWorkflowFactory factory = services.createWorkflowService().getWorkflowFactory();
		IWFProcessDefinition definition = factory.createProcessDefinition(name, type);
		definition.setType(WFProcessDefinitionType.standard);
		IWFActivity start = factory.createActivity("Start", WFActivityType.start);
		start.addTransition(factory.createTransition("Submit", "Review"));
		IWFActivity review = factory.createActivity("Review", WFActivityType.node);
		review.addTransition(factory.createTransition("Approve", "Done"));
		definition.addActivity(start);
		definition.addActivity(review);
		definition.addActivity(factory.createActivity("Done", WFActivityType.end));
		// The change runs once the three default steps are in place, so it can remove, retarget or
		// add to them. Nothing is stored here; the caller creates or publishes the result.
		change.accept(definition);
		return definition;
	}

	@Test
	void aWorkflowDefinitionOrTransitionBreakingARuleFailsWithItsCode() {
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		// With Done removed and Review left without transitions the definition has no end.
		// Creating it is accepted; only publishing it, below, fails with -8541.
		IWFProcessDefinition noEnd = workflows.createProcessDefinition(definition("SBR NoEnd", d -> {
			d.removeActivity("Done");
			d.getActivity("Review").setTransitions(Collections.emptyList());
		}));
		IWFProcessDefinition published = workflows.publishProcessDefinition(
				workflows.createProcessDefinition(definition("SBR Good", d -> { })).getId());
		IWFProcess process = workflows.startProcess(published.getId(), SessionBeansTest.issue("SBR-Issue-WF").getId());
		// Moves the process to Done, so the second Approve below has no open step and fails with
		// -8508.
		workflows.processTransition(process.getId(), "Approve");

		// assertAll runs every check and reports all failures together. A second start activity
		// gives -8505, a second activity named Review -8510, a transition to a missing activity
		// -8502, and a plain user creating a definition -8553.
		assertAll(
				() -> assertEquals(-8505, code(() -> workflows.createProcessDefinition(definition("SBR TwoStarts",
						d -> d.addActivity(factory.createActivity("Again", WFActivityType.start)))))),
				() -> assertEquals(-8510, code(() -> workflows.createProcessDefinition(definition("SBR Twice",
						d -> d.addActivity(factory.createActivity("Review", WFActivityType.node)))))),
				() -> assertEquals(-8502, code(() -> workflows.createProcessDefinition(definition("SBR Nowhere",
						d -> d.getActivity("Review").getTransition("Approve").setTarget("Nowhere"))))),
				() -> assertEquals(-8541, code(() -> workflows.publishProcessDefinition(noEnd.getId()))),
				() -> assertEquals(-8508, code(() -> workflows.processTransition(process.getId(), "Approve"))),
				() -> assertEquals(-8553, code(() -> plainUser.createWorkflowService()
						.createProcessDefinition(definition("SBR NotAllowed", d -> { })))));
	}

	@Test
	void aGatewayWhoseBranchesMeetAgainIsNoCycle() {
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		// Split sends both branches to Join, and Join leads on to Review. Two paths reach the same
		// activity, and creation still succeeds, so a rejoin is not treated as a cycle.
		IWFProcessDefinition branches = workflows.createProcessDefinition(definition("SBR Branches", d -> {
			IWFActivity split = factory.createActivity("Split", WFActivityType.gateway);
			split.addTransition(factory.createTransition("High", "Join"));
			split.addTransition(factory.createTransition("Low", "Join"));
			IWFActivity join = factory.createActivity("Join", WFActivityType.gateway);
			join.addTransition(factory.createTransition("On", "Review"));
			d.addActivity(split);
			d.addActivity(join);
			// Start is retargeted, giving Start → Split → Join → Review → Done.
			d.getActivity("Start").getTransition("Submit").setTarget("Split");
		}));
		assertEquals("SBR Branches", branches.getName());
	}

	@Test
	void aWorkflowWithNoOpenStepListsItsStepsAndIsTerminatedWithOthers() {
		IWorkflowService workflows = services.createWorkflowService();
		IWFProcessDefinition published = workflows.publishProcessDefinition(
				workflows.createProcessDefinition(definition("SBR Finished", d -> { })).getId());
		IWFProcess done = workflows.startProcess(published.getId(), SessionBeansTest.issue("SBR-Issue-Done").getId());
		// This process ends at Done, while the one started next stays at Review.
		workflows.processTransition(done.getId(), "Approve");
		IWFProcess open = workflows.startProcess(published.getId(), SessionBeansTest.issue("SBR-Issue-Open").getId());

		// The finished process still lists its activity instances, two of them here.
		assertEquals(2, workflows.getActivityInstances(done.getId()).size());
		// Both are terminated in one call, the finished one included, without an error; the open
		// one ends cancelled.
		workflows.terminateProcesses(new LinkedHashSet<>(List.of(done.getId(), open.getId())));
		assertEquals(WFProcessState.cancelled, workflows.getProcess(open.getId()).getState());
	}

	@Test
	void aCalculationThatDoesNotParseFailsWithWhereItStopped() {
		IWorkflowFactory factory = services.createWorkflowService().getWorkflowFactory();
		IWFCalculationEval calculation = (IWFCalculationEval) factory.createEvalUnit(WFEvalType.calculation);
		// The argument list is left open after the comma, so parsing stops at the end of the text.
		calculation.setExpression("sum(1,");
		IWFRelationalConditionEval condition = (IWFRelationalConditionEval) factory.createEvalUnit(WFEvalType.relationalCondition);
		condition.setLeftValue(calculation);
		condition.setRelationalOperator(WFRelationalOperatorType.equals);
		condition.setRightValue(factory.createStringEval("1"));
		IGRCObject issue = SessionBeansTest.issue("SBR-Issue-Calc");

		OpenPagesException e = assertThrows(OpenPagesException.class,
				() -> services.createWorkflowService().evaluateCondition(condition, issue.getId()));
		assertEquals(-8590, e.getCode().getCode());
		// The first two parameters, 1 and 6, give where parsing stopped: "sum(1," is six
		// characters long.
		assertEquals(Arrays.asList(1, 6), e.getParameters().subList(0, 2));
	}

	@Test
	void tagNamesAreUniqueOnlyKnownTagsAreAssociatedAndOnlyTaggingAdministratorsMakeThem() {
		ITagService tags = services.createTagService();
		// The first tag with this name is created; creating it again below is refused with -1700.
		tags.createTag(tags.getTagFactory().createTag("SBR-Tag", null, null, true));
		IGRCObject issue = SessionBeansTest.issue("SBR-Issue-Tag");

		// A tag id that no tag has gives -1701 on association, and a plain user creating a tag
		// gives -8.
		assertAll(
				() -> assertEquals(-1700, code(() -> tags.createTag(tags.getTagFactory().createTag("SBR-Tag", null, null, true)))),
				() -> assertEquals(-1701, code(() -> tags.associateTags(issue.getId(), Set.of(new Id("999999999"))))),
				() -> assertEquals(-8, code(() -> plainUser.createTagService()
						.createTag(tags.getTagFactory().createTag("SBR-Tag-2", null, null, true)))));
	}

	@Test
	void tagsAreFoundByTheStoresFiltersAndPaged() {
		ITagService tags = services.createTagService();
		for (String name : new String[] { "SBF-Alpha", "SBF-Beta", "SBF-Gamma" }) {
			// Alpha and Gamma get a description containing "Filter" and true for the last flag;
			// Beta gets no description and false.
			tags.createTag(tags.getTagFactory().createTag(name, name.equals("SBF-Beta") ? null : "In The Filter Test", null,
					!name.equals("SBF-Beta")));
		}
		IConfigurationFactory find = services.createConfigurationService().getConfigurationFactory();

		// The three conditions built here go into one And group, which the store is expected to
		// narrow to Beta alone.
		IFindGroupCondition enabledOrB = find.createFindGroupCondition(IFindGroupCondition.LogicalOp.Or);
		enabledOrB.setConditions(Arrays.asList(find.createFindSimpleCondition("isEnabled", RelationalOp.Equals, true, "true"),
				find.createFindSimpleCondition("name", RelationalOp.Like, false, "-b")));
		IFindInCondition notGamma = find.createFindInCondition("name", true);
		notGamma.setValues(Arrays.asList("SBF-Gamma"));
		IFindGroupCondition all = find.createFindGroupCondition(IFindGroupCondition.LogicalOp.And);
		all.setConditions(Arrays.asList(find.createFindSimpleCondition("name", RelationalOp.Like, false, "sbf-"), enabledOrB,
				notGamma));

		IFindOptions options = find.createFindOptions();
		options.setCondition(all);
		// Tags from other tests do not start with SBF, so only these three can match.
		assertEquals(List.of("SBF-Beta"), names(tags.getTags(options)));

		IFindOptions page = find.createFindOptions();
		// Like with the flag false matches a substring regardless of case: "filter" finds the
		// description of Alpha and Gamma.
		page.setCondition(find.createFindSimpleCondition("description", RelationalOp.Like, false, "filter"));
		page.setResultsPerPage(1);
		// With one result per page, page 2 holds the second of the two matches, Gamma, while the
		// total count still reports both.
		page.setPageNum(2);
		page.setIncludeTotalCount(true);
		TagList second = tags.getTags(page);
		assertEquals(List.of("SBF-Gamma"), names(second));
		assertEquals(2, second.getTotalResultCount());
	}

	static List<String> names(TagList tags) {
		// Keeps the order the list returns, so the assertions check order as well.
		return tags.getTags().stream().map(ITag::getName).toList();
	}

	@Test
	void aThemeKeepsOneEnabledDefaultAndVendorThemesStay() {
		IThemeService themes = services.createThemeService();
		// The vendor theme is created first because the own theme names it as its base; a base
		// that does not exist fails with -61005 below.
		ITheme vendor = themes.createTheme(theme("SBR Vendor", null, true, false));
		ITheme own = themes.createTheme(theme("SBR Own", "SBR Vendor", false, true));
		// Creating the own theme as default makes it the default theme.
		assertEquals(own.getThemeId(), themes.getDefaultTheme().getThemeId());
		// The vendor theme, which is not the default, can be disabled.
		themes.enableThemes(Set.of(vendor.getThemeId()), false);
		assertFalse(themes.getTheme(vendor.getThemeId()).isEnabled());

		// Disabling the default theme gives -61004, deleting it -61002, deleting a vendor theme
		// -61003, and naming a missing base theme -61005.
		assertAll(
				() -> assertEquals(-61004, code(() -> themes.enableThemes(Set.of(own.getThemeId()), false))),
				() -> assertEquals(-61002, code(() -> themes.deleteThemes(Set.of(own.getThemeId())))),
				() -> assertEquals(-61003, code(() -> themes.deleteThemes(Set.of(vendor.getThemeId())))),
				() -> assertEquals(-61005, code(() -> themes.createTheme(theme("SBR Orphan", "No Such Theme", false, false)))));
	}

	static ITheme theme(String name, String base, boolean vendor, boolean isDefault) {
		ThemeImpl theme = new ThemeImpl();
		theme.setName(name);
		theme.setBaseThemeName(base);
		theme.setIsSuppliedByVendor(vendor);
		theme.setIsDefault(isDefault);
		// Every theme made here is enabled; the vendor and default flags come from the caller.
		theme.setIsEnabled(true);
		return theme;
	}

	@Test
	void jobNamesAreUniqueJobsRunScheduledProcessesAndOnlySchedulerAdministratorsMakeThem() throws Exception {
		// Started for this test only and shut down in finally, so no scheduler threads outlive it.
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			ISchedulerService scheduler = services.createSchedulerService();
			scheduler.createJob(job("SBR Job", WorkflowAutoStartJob.class.getName()));

			// A second job with the same name gives -60509, a class that is no scheduled process
			// -60503, and a plain user creating a job -60501.
			assertAll(
					() -> assertEquals(-60509, code(() -> scheduler.createJob(job("SBR Job", WorkflowAutoStartJob.class.getName())))),
					() -> assertEquals(-60503, code(() -> scheduler.createJob(job("SBR Not A Job", String.class.getName())))),
					() -> assertEquals(-60501, code(() -> plainUser.createSchedulerService()
							.createJob(job("SBR Not Allowed", WorkflowAutoStartJob.class.getName())))));
		} finally {
			quartz.shutdown();
		}
	}

	@Test
	void theAutoStartJobStartsItsWorkflowOnTheTypesObjectsAndNamesItsBulkRunAndABadConfigurationEndsInError() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			IWorkflowService workflows = services.createWorkflowService();
			ITypeDefinition accounts = services.createMetaDataService().getType("SOXAccount");
			// Built on accounts rather than issues, so that the job starts it on objects of that
			// type.
			IWFProcessDefinition definition = definition("SBR Auto Start", accounts.getId(), d -> { });
			workflows.publishProcessDefinition(workflows.createProcessDefinition(definition).getId());
			IResourceService resources = services.createResourceService();
			IGRCObject account = resources.getResourceFactory().createGRCObject("SBR-Account", accounts);
			account.setParentFolder(resources.getFolder(accounts.getRootFolderPath()));
			resources.saveResource(account);

			// Settings are name and value pairs: the workflow to start and the object type to
			// start it on.
			IProcessInfo run = run("SBR Auto Start Job", WorkflowAutoStartJob.class, "Workflow Name", "SBR Auto Start", "Asset Type", "SOXAccount");
			assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, run.getStatus());
			// The job hands the work to a bulk process and logs that process's id in its last
			// line. replaceAll keeps only the digits, so "bulk process 123." gives 123.
			assertTrue(last(log(run)).matches("The workflows were started by the bulk process \\d+\\."), log(run).toString());
			IProcessInfo bulk = services.createProcessService().getProcess(new Id(last(log(run)).replaceAll("\\D", "")));
			// The bulk process's last line counts one start, with no failures or skips.
			assertEquals("Workflows started: 1; failed: 0; skipped: 0.", last(log(bulk)));

			// Without the object-type setting the configuration is incomplete, and the run ends in
			// error.
			IProcessInfo bad = run("SBR Auto Start Bad", WorkflowAutoStartJob.class, "Workflow Name", "SBR Auto Start");
			assertEquals(ProcessStatus.STATUS_FINISHED_ERROR, bad.getStatus());
			assertTrue(log(bad).contains("The associated workflow configuration is incorrect"), log(bad).toString());
		} finally {
			quartz.shutdown();
		}
	}

	@Test
	void theReminderJobMailsEachAssigneeAndFollowerTheirTasksOnceADayAndSaysSoWithoutAMailServer() throws Exception {
		ISecurityService security = services.createSecurityService();
		// Three users with local addresses: sbrA and sbrB become assignees, and sbrF follows
		// through the group.
		for (String name : List.of("sbrA", "sbrB", "sbrF")) {
			UserInfo info = new UserInfo(name, name, name, null, "Pass.word1", Locale.US);
			info.setEmail(name + "@localhost");
			security.createUser(info, new ArrayList<>());
		}
		security.createGroup(new GroupInfo("SBR Followers")).addMember(security.getUser("sbrF"));
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		IWFProcessDefinition definition = workflows.createProcessDefinition(reminderDefinition(factory, "SBR Reminders", "SBR Followers"));
		workflows.publishProcessDefinition(definition.getId());
		List<String> links = new ArrayList<>();
		// Each row is an assignee and a due-date offset in days: sbrA has a task due today and one
		// three days overdue, and sbrB has one due in two days. First reminders start three days
		// before the due date, so all three tasks are in range. The three mails expected are one
		// for each assignee and one for the follower, so sbrA's two tasks share one mail.
		for (Object[] task : new Object[][] { { "sbrA", 0 }, { "sbrA", -3 }, { "sbrB", 2 } }) {
			// links.size() numbers the issues 0, 1 and 2, which keeps their names distinct.
			IGRCObject issue = SessionBeansTest.issue("SBR-Reminder-" + links.size());
			((IStringField) issue.getField("OPSS-Iss:Assignee")).setValue((String) task[0]);
			((IDateField) issue.getField("OPSS-Iss:Due Date")).setValue(java.sql.Date.valueOf(LocalDate.now().plusDays((Integer) task[1])));
			workflows.startProcess(definition.getId(), services.createResourceService().saveResource(issue).getId());
			// The task-view link of each issue; the follower's mail must contain all three.
			links.add("task-view/" + issue.getId());
		}

		Scheduler quartz = OpenpagesStartup.startScheduler();
		try (LocalMailServer mail = new LocalMailServer()) {
			// Points the SMTP port setting at this server; it is cleared in finally.
			System.setProperty(PORT, String.valueOf(mail.port()));
			IProcessInfo first = run("SBR Reminders", WorkflowActivityNotificationJob.class);
			List<MimeMessage> sent = mail.received(3);
			// Sorted before comparing, because the order in which the mails arrive is not fixed.
			assertEquals(List.of("sbrA@localhost", "sbrB@localhost", "sbrF@localhost"),
					sent.stream().map(m -> recipient(m)).sorted().toList());
			assertEquals("3 of 3 reminder e-mails were sent.", last(log(first)));
			MimeMessage followed = sent.stream().filter(m -> recipient(m).equals("sbrF@localhost")).findFirst().get();
			assertEquals("Reminder of your workflow tasks", followed.getSubject());
			assertTrue(links.stream().allMatch(String.valueOf(followed.getContent())::contains), String.valueOf(followed.getContent()));

			// A second run on the same day sends nothing, since reminders go out once a day, and
			// the server still holds only the first three.
			assertEquals("There are no workflow task reminders to send today.", last(log(run("SBR Reminders Again", WorkflowActivityNotificationJob.class))));
			assertEquals(3, mail.received(3).size());

			// A port freed as soon as it is found has no listener, so the next run cannot mail; it
			// ends in error and logs the no-server message.
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty(PORT, String.valueOf(free.getLocalPort()));
			}
			IProcessInfo noServer = run("SBR Reminders No Server", WorkflowActivityNotificationJob.class);
			assertEquals(ProcessStatus.STATUS_FINISHED_ERROR, noServer.getStatus());
			assertEquals("No mail server is set up; no notices were sent.", last(log(noServer)));
		} finally {
			System.clearProperty(PORT);
			quartz.shutdown();
		}
	}

	@Test
	void theReminderJobStillMailsTheOtherAssigneesWhenOneIsGone() throws Exception {
		ISecurityService security = services.createSecurityService();
		for (String name : List.of("sbrC", "sbrGone")) {
			UserInfo info = new UserInfo(name, name, name, null, "Pass.word1", Locale.US);
			info.setEmail(name + "@localhost");
			security.createUser(info, new ArrayList<>());
		}
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		IWFProcessDefinition definition = workflows.createProcessDefinition(reminderDefinition(factory, "SBR Gone Reminders", null));
		workflows.publishProcessDefinition(definition.getId());
		for (String assignee : List.of("sbrGone", "sbrC")) {
			IGRCObject issue = SessionBeansTest.issue("SBR-Gone-" + assignee);
			((IStringField) issue.getField("OPSS-Iss:Assignee")).setValue(assignee);
			((IDateField) issue.getField("OPSS-Iss:Due Date")).setValue(java.sql.Date.valueOf(LocalDate.now()));
			workflows.startProcess(definition.getId(), services.createResourceService().saveResource(issue).getId());
		}
		// sbrGone is deleted after its task was assigned, so that task's reminder has no user to
		// mail.
		security.deleteUsers(List.of(security.getUser("sbrGone")));

		Scheduler quartz = OpenpagesStartup.startScheduler();
		try (LocalMailServer mail = new LocalMailServer()) {
			System.setProperty(PORT, String.valueOf(mail.port()));
			IProcessInfo run = run("SBR Gone Reminders", WorkflowActivityNotificationJob.class);
			// The log is the failure message, so a run that ends in error shows why.
			assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, run.getStatus(), log(run).toString());
			// Only sbrC's mail arrives, and the run above still finished successfully.
			assertEquals(List.of("sbrC@localhost"), mail.received(1).stream().map(m -> recipient(m)).toList());
		} finally {
			System.clearProperty(PORT);
			quartz.shutdown();
		}
	}

	@Test
	void aScheduledProcessThatLogsBeforeItRunsStillRunsWithItsProcessId() throws Exception {
		IdReadingProcess process = new IdReadingProcess();
		Id launched;
		// The process store's lock holds the launched process back at its start until it has logged.
		synchronized (ProcessStore.class) {
			launched = services.createSchedulerService().launchProcess(process);
			((GenericProcess) process.getLogger()).log(8, "Queued");
		}
		// The API id is converted to the process id type that ProcessMonitor takes. The assertion
		// then requires the id seen by execute to equal the id launchProcess returned, even though
		// the process logged before it ran.
		ProcessMonitor.checkLock(Helper.convert(ProcessId.class, launched));
		assertEquals(launched, process.idOnRun);
	}

	/** A scheduled process that keeps the process id it runs with. */
	static class IdReadingProcess extends AbstractScheduledProcess {
		Id idOnRun;

		IdReadingProcess() {
			super(4);
			setName("SBR Id Reader");
		}

		@Override
		public void execute() {
			// Captured while the process runs, for comparison with the launched id.
			idOnRun = getProcessId();
		}
	}

	/** A definition whose Review step is assigned to the issue's assignee, followed by the given group (if any), due on the issue's due date and reminding from three days before. */
	static IWFProcessDefinition reminderDefinition(IWorkflowFactory factory, String name, String followers) {
		return definition(name, d -> {
			IWFActivity review = d.getActivity("Review");
			IWFAction assign = factory.createAction(WFActionType.setAssignees);
			assign.setAssignees(selfField(factory, "OPSS-Iss:Assignee"));
			review.addPreAction(assign);
			// Subscribers are set, and below also notified, only when a group is named.
			if (followers != null) {
				IWFAction follow = factory.createAction(WFActionType.setSubscribers);
				follow.setSubscribers(factory.createStringEval(followers));
				review.addPreAction(follow);
			}
			IWFAction due = factory.createAction(WFActionType.setActivityDueDate);
			IWFDateEval dueDate = (IWFDateEval) factory.createEvalUnit(WFEvalType.date);
			// The step's due date is based on the issue's own due-date field, through a self
			// reference.
			dueDate.setBaseDate(selfField(factory, "OPSS-Iss:Due Date"));
			due.setDueDate(dueDate);
			review.addPreAction(due);
			IWFActivityNotificationDefinition notification = factory.createActivityNotificationDefinition();
			notification.setEnabled(true);
			notification.setNotifyOnDueDate(true);
			notification.setNotifyAssignees(true);
			if (followers != null) {
				notification.setNotifySubscribers(true);
			}
			// The first reminder comes three days before the due date, then one day apart both
			// before and after it.
			notification.setFirstNotification(factory.createStringEval("3"));
			notification.setNotificationFrequency(factory.createStringEval("1"));
			notification.setOverdueNotificationFrequency(factory.createStringEval("1"));
			review.setNotification(notification);
		});
	}

	/**
	 * The SMTP port setting's registry path, used as a system property name to redirect mail to
	 * the local server.
	 */
	static final String PORT = "/OpenPages/Applications/Common/Email/SMTP Port";

	static IWFObjectFieldEval selfField(IWorkflowFactory factory, String field) {
		IWFObjectFieldEval eval = (IWFObjectFieldEval) factory.createEvalUnit(WFEvalType.objectField);
		eval.setReferenceType(WFObjectReferenceType.self);
		eval.setField(field);
		return eval;
	}

	/**
	 * Wraps the checked exception so this can be used inside stream lambdas.
	 */
	static String recipient(MimeMessage message) {
		try {
			return message.getAllRecipients()[0].toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs a job of the class with the given settings (name, value, ...) at once and gives its process once it has ended. */
	static IProcessInfo run(String name, Class<?> jobClass, String... settings) throws Exception {
		// job() returns the interface type; the cast gives access to setJobConfiguration.
		SchedJobDetailImpl job = (SchedJobDetailImpl) job(name, jobClass.getName());
		SchedJobConfigurationImpl configuration = new SchedJobConfigurationImpl();
		// Even indexes hold the setting names and the next index their values, so ("Workflow
		// Name", "SBR Auto Start") becomes one String item.
		for (int i = 0; i < settings.length; i += 2) {
			configuration.addConfigurationItem(null, settings[i], "String", settings[i + 1], false);
		}
		job.setJobConfiguration(configuration);
		// The configuration is attached, and the job marked configurable, before the job is
		// created.
		job.setConfigurable(true);
		ISchedulerService scheduler = services.createSchedulerService();
		Id jobId = scheduler.createJob(job).getId();
		scheduler.runJobNow(jobId);
		// Polls up to 300 times at 100 ms, about 30 seconds, for the first instance's process to
		// finish; until the run starts the list is empty and the loop keeps waiting.
		for (int wait = 0; wait < 300; wait++) {
			List<ISchedJobInstance> runs = scheduler.getJobInstances(jobId).getInstances();
			IProcessInfo process = runs.isEmpty() ? null : services.createProcessService().getProcess(runs.get(0).getJobInstanceProcId());
			if (process != null && process.isFinished()) {
				return process;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(name + " did not end");
	}

	static List<String> log(IProcessInfo process) {
		return services.createProcessService().getProcessLogs(process.getProcessId(), new ProcessLogQueryOptions()).stream()
				.map(IProcessLog::getStatusMessage).toList();
	}

	static String last(List<String> lines) {
		return lines.get(lines.size() - 1);
	}

	static ISchedJobDetail job(String name, String jobClass) {
		SchedJobDetailImpl job = new SchedJobDetailImpl();
		job.setName(name);
		// Every job made here is a custom, standard, enabled job; only the name and class vary.
		job.setCategory(JobDetailCategory.custom);
		job.setType(JobDetailType.standard);
		job.setJobClass(jobClass);
		job.setEnabled(true);
		return job;
	}

	@Test
	void aVendorSolutionIsChangedOnlyInVendorMode() {
		ISolutionService solutions = services.createSolutionService();
		SolutionImpl solution = (SolutionImpl) solutions.getSolutionFactory().createSolution("SBR Solution");
		solution.setUUID(UUID.randomUUID());
		// values()[0] takes whichever solution type is declared first.
		solution.setType(SolutionType.values()[0]);
		solution.setSuppliedByVendor(true);
		ISolution created = solutions.createSolution(solution);

		// Deleting a vendor-supplied solution outside vendor mode fails with -24, and an
		// IllegalOperationException must appear in its cause chain; the walk stops at the first
		// null cause.
		OpenPagesException e = assertThrows(OpenPagesException.class, () -> solutions.deleteSolution(created.getId()));
		assertEquals(-24, e.getCode().getCode());
		assertTrue(Stream.iterate((Throwable) e, Objects::nonNull, Throwable::getCause)
				.anyMatch(IllegalOperationException.class::isInstance));
		// The solution is still stored after the failed delete.
		assertEquals("SBR Solution", solutions.getSolution(created.getId()).getName());
	}
}
