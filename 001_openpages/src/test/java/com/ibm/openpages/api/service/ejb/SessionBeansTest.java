/*
 * Drives the local service API end to end as one signed-in administrator. A @BeforeAll sign-in
 * fills the static service factory and the issue type, and each test then builds its own saved
 * object through issue(name) before calling workflow, tag, solution or evaluation services. The
 * workflow test defines, publishes, starts and advances a process. The tag tests associate tags by
 * id or by model name and read them back for the current reporting period. The evaluation tests
 * build condition trees with the workflow factory and ask the service to evaluate them against a
 * saved object, so each object gets its own name.
 */
package com.ibm.openpages.api.service.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ISolutionService;
import com.ibm.openpages.api.service.ITagService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.service.local.tag.TagModelImpl;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFAdvancedLogicConditionEval;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFDateEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFDateAlterOperation;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session beans as the local API reaches them: workflows, tags and calculations through the service factory.
 */
class SessionBeansTest {

	/**
	 * Shared by every test here and by SolutionsTest; it is set only in administrator(), so it
	 * stays null until that method has run.
	 */
	static IServiceFactory services;

	/**
	 * Metadata type that every issue(name) object is created with; its id also ties the workflow
	 * definition to the objects it runs on.
	 */
	static ITypeDefinition issueType;

	/**
	 * Static and package-visible so other test classes can call it themselves; JUnit runs it once
	 * before this class's tests.
	 */
	@BeforeAll
	static void administrator() {
		services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		issueType = services.createMetaDataService().getType("SOXIssue");
	}

	/**
	 * Creates an object of the issue type under the type's root folder and returns the copy that
	 * saveResource gives back, so callers hold the id the service assigned.
	 */
	static IGRCObject issue(String name) {
		IResourceService resources = services.createResourceService();
		IGRCObject issue = resources.getResourceFactory().createGRCObject(name, issueType);
		issue.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
		return resources.saveResource(issue);
	}

	@Test
	void aWorkflowIsDefinedPublishedStartedAndMovedOn() {
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		// The definition is bound to the issue type by its id; the object started on it later is
		// of that type.
		IWFProcessDefinition definition = factory.createProcessDefinition("SBT Review", issueType.getId());
		definition.setType(WFProcessDefinitionType.standard);
		IWFActivity start = factory.createActivity("Start", WFActivityType.start);
		// Transitions name their target activity by name, so Review and Done here must match the
		// names of the activities added below.
		start.addTransition(factory.createTransition("Submit", "Review"));
		IWFActivity review = factory.createActivity("Review", WFActivityType.node);
		review.addTransition(factory.createTransition("Approve", "Done"));
		definition.addActivity(start);
		definition.addActivity(review);
		definition.addActivity(factory.createActivity("Done", WFActivityType.end));
		// Reassigned to the stored definition, whose id and state come from the service; a newly
		// created definition is expected to be a draft.
		definition = workflows.createProcessDefinition(definition);
		assertEquals(WFProcessDefinitionState.draft, definition.getState());

		// Publishing comes before startProcess, which is called only on the published definition.
		definition = workflows.publishProcessDefinition(definition.getId());
		assertEquals(WFProcessDefinitionState.published, definition.getState());

		IGRCObject issue = issue("SBT-Issue-WF");
		IWFProcess process = workflows.startProcess(definition.getId(), issue.getId());
		// The process is read again by id to see where it stands; it is expected to be past the
		// start activity already, at Review, with no transition taken yet.
		IWFActivityInstance current = workflows.getProcess(process.getId()).getCurrentActivityInstance();
		// The activity instance holds only an activity id, which the definition maps back to its
		// name.
		assertEquals("Review", definition.getActivity(current.getActivityId()).getName());

		// Approve leads from Review to the end activity, so the process should be complete
		// afterwards.
		workflows.processTransition(process.getId(), "Approve");
		assertEquals(WFProcessState.complete, workflows.getProcess(process.getId()).getState());
	}

	@Test
	void aTagIsCreatedAndAssociatedWithAnObject() {
		ITagService tags = services.createTagService();
		// The factory builds an unsaved tag; createTag returns the stored one, whose id is used
		// for the association.
		ITag tag = tags.createTag(tags.getTagFactory().createTag("SBT-Tag", "for the test", "#336699", true));
		IGRCObject issue = issue("SBT-Issue-Tag");
		tags.associateTags(issue.getId(), Collections.singleton(tag.getTagId()));

		// Associations are read per reporting period, here the current one.
		Id period = services.createConfigurationService().getCurrentReportingPeriod().getId();
		List<ITag> associated = tags.getAssociatedTags(issue.getId(), period);
		// Exactly one name is expected, so the new object must carry no other tag.
		assertEquals(List.of("SBT-Tag"), associated.stream().map(ITag::getName).toList());
	}

	@Test
	void tagModelsWithANewAndAnExistingNameAreBothAssociated() {
		ITagService tags = services.createTagService();
		// Only the Old name has a tag before the call; the New name has none yet.
		tags.createTag(tags.getTagFactory().createTag("SBT-AI-Old", null, null, true));
		IGRCObject issue = issue("SBT-Issue-AI");
		// Tags are passed as models holding only a name; the assertion expects both names on the
		// object, so an existing name and a name with no tag yet are both associated.
		tags.associateTagsAI(issue.getId(), Set.of(tagModel("SBT-AI-Old"), tagModel("SBT-AI-New")));

		Id period = services.createConfigurationService().getCurrentReportingPeriod().getId();
		assertEquals(Set.of("SBT-AI-Old", "SBT-AI-New"),
				tags.getAssociatedTags(issue.getId(), period).stream().map(ITag::getName).collect(Collectors.toSet()));
	}

	/**
	 * A model with only its name set; every other field keeps the default of TagModelImpl.
	 */
	static ITagModel tagModel(String name) {
		ITagModel model = new TagModelImpl();
		model.setName(name);
		return model;
	}

	@Test
	void aNewSolutionReadsItsVersion() {
		ISolutionService solutions = services.createSolutionService();
		ISolution created = solutions.createSolution(solutions.getSolutionFactory().createSolution("SBT Solution"));
		// A solution made from a name alone is expected to read back version 1.0.0.0.
		assertEquals("1.0.0.0", solutions.getSolution(created.getId()).getVersion());
	}

	@Test
	void aCalculationIsEvaluatedOnAnObjectsFields() {
		// The fields are set on the saved object and it is saved again; the reassigned copy is the
		// one evaluated.
		IGRCObject issue = issue("SBT-Issue-Calc");
		((IStringField) issue.getField("OPSS-Iss:Assignee")).setValue("jsmith");
		((IDateField) issue.getField("OPSS-Iss:Due Date")).setValue(java.sql.Date.valueOf("2024-05-31"));
		issue = services.createResourceService().saveResource(issue);

		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		// createEvalUnit returns a general unit, cast to the interface that matches the requested
		// WFEvalType.
		IWFCalculationEval calculation = (IWFCalculationEval) factory.createEvalUnit(WFEvalType.calculation);
		// Worked case: the assignee holds the value the if-branch tests, so the expression adds 10
		// days to the due date, and the string on the right below is that due date plus 10 days.
		// With any other assignee the else-branch returns the due date unchanged and the condition
		// would be false.
		calculation.setExpression("if [$OPSS-Iss:Assignee$] = \"jsmith\" then addDays([$OPSS-Iss:Due Date$], 10)"
				+ " else [$OPSS-Iss:Due Date$] endif");
		IWFRelationalConditionEval condition = (IWFRelationalConditionEval) factory.createEvalUnit(WFEvalType.relationalCondition);
		condition.setLeftValue(calculation);
		condition.setRelationalOperator(WFRelationalOperatorType.equals);
		// The calculated date is compared with a string eval holding the expected date.
		condition.setRightValue(factory.createStringEval("2024-06-10"));
		assertTrue(workflows.evaluateCondition(condition, issue.getId()));
	}

	@Test
	void anAdvancedConditionKeepsEachAndRunThatAnOrJoins() {
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		IWFAdvancedLogicConditionEval logic = (IWFAdvancedLogicConditionEval) factory.createEvalUnit(WFEvalType.advancedLogicCondition);
		// Four relational conditions, numbered 1 to 4 in list order, each compare a with a, a, b
		// and b, so they evaluate to true, true, false and false.
		logic.setConditions(Stream.of("a", "a", "b", "b").map(right -> {
			IWFRelationalConditionEval condition = (IWFRelationalConditionEval) factory.createEvalUnit(WFEvalType.relationalCondition);
			condition.setLeftValue(factory.createStringEval("a"));
			condition.setRelationalOperator(WFRelationalOperatorType.equals);
			condition.setRightValue(factory.createStringEval(right));
			return condition;
		}).toList());
		// With AND binding tighter, (1 AND 2) OR (3 AND 4) is true OR false, which is true; read
		// strictly left to right, ((1 AND 2) OR 3) AND 4 ends in AND false and would be false, so
		// the assertion checks the precedence.
		logic.setLogicalOperators("1 AND 2 OR 3 AND 4");
		// The object serves only as the evaluation target; none of the four conditions reads its
		// fields.
		assertTrue(workflows.evaluateCondition(logic, issue("SBT-Issue-Logic").getId()));
	}

	@Test
	void theLastDayOfTheQuarterIsTheLastDayOfItsLastMonth() {
		IGRCObject issue = issue("SBT-Issue-Quarter");
		((IDateField) issue.getField("OPSS-Iss:Due Date")).setValue(java.sql.Date.valueOf("2023-02-10"));
		issue = services.createResourceService().saveResource(issue);

		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		// Date unit whose base is the due date field built by SessionBeanRulesTest.selfField, then
		// moved by lastDayOfQuarter.
		IWFDateEval quarterEnd = (IWFDateEval) factory.createEvalUnit(WFEvalType.date);
		quarterEnd.setBaseDate(SessionBeanRulesTest.selfField(factory, "OPSS-Iss:Due Date"));
		quarterEnd.setDateAlterOperation(WFDateAlterOperation.lastDayOfQuarter);
		IWFRelationalConditionEval condition = (IWFRelationalConditionEval) factory.createEvalUnit(WFEvalType.relationalCondition);
		condition.setLeftValue(quarterEnd);
		condition.setRelationalOperator(WFRelationalOperatorType.equals);
		// Expected: the last day of March, the third and last month of that quarter.
		condition.setRightValue(factory.createStringEval("2023-03-31"));
		assertTrue(workflows.evaluateCondition(condition, issue.getId()));
	}
}
