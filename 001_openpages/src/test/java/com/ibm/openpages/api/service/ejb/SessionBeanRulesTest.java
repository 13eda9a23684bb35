package com.ibm.openpages.api.service.ejb;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.IFindGroupCondition;
import com.ibm.openpages.api.configuration.IFindInCondition;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition.RelationalOp;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.JobDetailCategory;
import com.ibm.openpages.api.scheduler.JobDetailType;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ISolutionService;
import com.ibm.openpages.api.service.ITagService;
import com.ibm.openpages.api.service.IThemeService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.ibm.openpages.api.service.local.scheduler.jobs.WorkflowAutoStartJob;
import com.ibm.openpages.api.service.local.solution.SolutionImpl;
import com.ibm.openpages.api.service.local.theme.ThemeImpl;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.SolutionType;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.TagList;
import com.ibm.openpages.api.theme.ITheme;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;
import com.openpages.aurora.service.common.OpenpagesStartup;
import com.openpages.aurora.service.common.IllegalOperationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.quartz.Scheduler;

/**
 * The rules and error paths the session beans rest on: definition checks, names that must be unique, permissions,
 * vendor-supplied items, and the store's filters behind the find options.
 */
class SessionBeanRulesTest {

	static IServiceFactory services;

	static IServiceFactory plainUser;

	@BeforeAll
	static void signIn() {
		SessionBeansTest.administrator();
		services = SessionBeansTest.services;
		plainUser = LocalServicesTest.signIn("jsmith", "J.Smith.2024");
	}

	/** The error code the call fails with. */
	static long code(Executable call) {
		return assertThrows(OpenPagesException.class, call).getCode().getCode();
	}

	/** A definition on issues: Start -Submit-> Review -Approve-> Done, changed by the caller. */
	static IWFProcessDefinition definition(String name, Consumer<IWFProcessDefinition> change) {
		IWorkflowFactory factory = services.createWorkflowService().getWorkflowFactory();
		IWFProcessDefinition definition = factory.createProcessDefinition(name, SessionBeansTest.issueType.getId());
		definition.setType(WFProcessDefinitionType.standard);
		IWFActivity start = factory.createActivity("Start", WFActivityType.start);
		start.addTransition(factory.createTransition("Submit", "Review"));
		IWFActivity review = factory.createActivity("Review", WFActivityType.node);
		review.addTransition(factory.createTransition("Approve", "Done"));
		definition.addActivity(start);
		definition.addActivity(review);
		definition.addActivity(factory.createActivity("Done", WFActivityType.end));
		change.accept(definition);
		return definition;
	}

	@Test
	void aWorkflowDefinitionOrTransitionBreakingARuleFailsWithItsCode() {
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		IWFProcessDefinition noEnd = workflows.createProcessDefinition(definition("SBR NoEnd", d -> {
			d.removeActivity("Done");
			d.getActivity("Review").setTransitions(Collections.emptyList());
		}));
		IWFProcessDefinition published = workflows.publishProcessDefinition(
				workflows.createProcessDefinition(definition("SBR Good", d -> { })).getId());
		IWFProcess process = workflows.startProcess(published.getId(), SessionBeansTest.issue("SBR-Issue-WF").getId());
		workflows.processTransition(process.getId(), "Approve");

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
	void aCalculationThatDoesNotParseFailsWithWhereItStopped() {
		IWorkflowFactory factory = services.createWorkflowService().getWorkflowFactory();
		IWFCalculationEval calculation = (IWFCalculationEval) factory.createEvalUnit(WFEvalType.calculation);
		calculation.setExpression("sum(1,");
		IWFRelationalConditionEval condition = (IWFRelationalConditionEval) factory.createEvalUnit(WFEvalType.relationalCondition);
		condition.setLeftValue(calculation);
		condition.setRelationalOperator(WFRelationalOperatorType.equals);
		condition.setRightValue(factory.createStringEval("1"));
		IGRCObject issue = SessionBeansTest.issue("SBR-Issue-Calc");

		OpenPagesException e = assertThrows(OpenPagesException.class,
				() -> services.createWorkflowService().evaluateCondition(condition, issue.getId()));
		assertEquals(-8590, e.getCode().getCode());
		assertEquals(Arrays.asList(1, 6), e.getParameters().subList(0, 2));
	}

	@Test
	void tagNamesAreUniqueOnlyKnownTagsAreAssociatedAndOnlyTaggingAdministratorsMakeThem() {
		ITagService tags = services.createTagService();
		tags.createTag(tags.getTagFactory().createTag("SBR-Tag", null, null, true));
		IGRCObject issue = SessionBeansTest.issue("SBR-Issue-Tag");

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
			tags.createTag(tags.getTagFactory().createTag(name, name.equals("SBF-Beta") ? null : "In The Filter Test", null,
					!name.equals("SBF-Beta")));
		}
		IConfigurationFactory find = services.createConfigurationService().getConfigurationFactory();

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
		assertEquals(List.of("SBF-Beta"), names(tags.getTags(options)));

		IFindOptions page = find.createFindOptions();
		page.setCondition(find.createFindSimpleCondition("description", RelationalOp.Like, false, "filter"));
		page.setResultsPerPage(1);
		page.setPageNum(2);
		page.setIncludeTotalCount(true);
		TagList second = tags.getTags(page);
		assertEquals(List.of("SBF-Gamma"), names(second));
		assertEquals(2, second.getTotalResultCount());
	}

	static List<String> names(TagList tags) {
		return tags.getTags().stream().map(ITag::getName).toList();
	}

	@Test
	void aThemeKeepsOneEnabledDefaultAndVendorThemesStay() {
		IThemeService themes = services.createThemeService();
		ITheme vendor = themes.createTheme(theme("SBR Vendor", null, true, false));
		ITheme own = themes.createTheme(theme("SBR Own", "SBR Vendor", false, true));
		assertEquals(own.getThemeId(), themes.getDefaultTheme().getThemeId());
		themes.enableThemes(Set.of(vendor.getThemeId()), false);
		assertFalse(themes.getTheme(vendor.getThemeId()).isEnabled());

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
		theme.setIsEnabled(true);
		return theme;
	}

	@Test
	void jobNamesAreUniqueJobsRunScheduledProcessesAndOnlySchedulerAdministratorsMakeThem() throws Exception {
		Scheduler quartz = OpenpagesStartup.startScheduler();
		try {
			ISchedulerService scheduler = services.createSchedulerService();
			scheduler.createJob(job("SBR Job", WorkflowAutoStartJob.class.getName()));

			assertAll(
					() -> assertEquals(-60509, code(() -> scheduler.createJob(job("SBR Job", WorkflowAutoStartJob.class.getName())))),
					() -> assertEquals(-60503, code(() -> scheduler.createJob(job("SBR Not A Job", String.class.getName())))),
					() -> assertEquals(-60501, code(() -> plainUser.createSchedulerService()
							.createJob(job("SBR Not Allowed", WorkflowAutoStartJob.class.getName())))));
		} finally {
			quartz.shutdown();
		}
	}

	static ISchedJobDetail job(String name, String jobClass) {
		SchedJobDetailImpl job = new SchedJobDetailImpl();
		job.setName(name);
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
		solution.setType(SolutionType.values()[0]);
		solution.setSuppliedByVendor(true);
		ISolution created = solutions.createSolution(solution);

		OpenPagesException e = assertThrows(OpenPagesException.class, () -> solutions.deleteSolution(created.getId()));
		assertEquals(-24, e.getCode().getCode());
		assertTrue(Stream.iterate((Throwable) e, Objects::nonNull, Throwable::getCause)
				.anyMatch(IllegalOperationException.class::isInstance));
		assertEquals("SBR Solution", solutions.getSolution(created.getId()).getName());
	}
}
