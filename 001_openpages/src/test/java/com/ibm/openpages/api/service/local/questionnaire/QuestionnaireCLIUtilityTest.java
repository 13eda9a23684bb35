/*
 * Runs the questionnaire command-line tool's migrateTemplates command in process against the
 * seeded "Vendor Review" template, and checks what the questionnaire API reads before and after.
 * Test methods run in name order, so the test that reads the template's unmigrated dependency runs
 * before the test that migrates it. migrate() captures what the tool prints so its messages can be
 * asserted, and question() looks up a question by title. The tool is run twice to show that a
 * second run finds nothing left to migrate.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.questionnaire.IControllerQuestionMap;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServicesTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The questionnaire tool's migration of the seeded template (a section, a sub-section, a question shown by the answer
 * to another one, named by its name), and the template as the API reads it afterwards.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class QuestionnaireCLIUtilityTest {

	/**
	 * Both tests look the template up by this path to get its id.
	 */
	private static final String TEMPLATE = "/_op_sox/Project/Default/ICDocumentation/Questionnaire Templates/Vendor Review.txt";

	/**
	 * Returns everything the tool prints during one migrateTemplates run as administrator.
	 */
	private static String migrate() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is redirected to an auto-flushing stream over a byte buffer, so each
		// print lands in the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			QuestionnaireCLIUtility.main(new String[] { "migrateTemplates", "OpenPagesAdministrator", "OpenPages.Admin1" });
		} finally {
			// Restored in finally, so the console stream comes back even if the tool throws.
			System.setOut(out);
		}
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Scans the template's questions for an exact title match; it throws an AssertionError naming
	 * the title instead of returning null, so a missing question fails the test with a clear
	 * message.
	 */
	private static IQuestion question(IQuestionnaire template, String title) {
		for (IQuestion question : template.getQuestions()) {
			if (title.equals(question.getTitle())) {
				return question;
			}
		}
		throw new AssertionError("no question " + title);
	}

	@Test
	void aTemplateNotYetMigratedShowsAQuestionByTheAnswerToTheQuestionItNames() {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IQuestionnaire template = services.createQuestionnaireService()
				.getQuestionnaire(services.createResourceService().getGRCObject(TEMPLATE).getId());
		String controlling = question(template, "Does the vendor keep personal data?").getId().toString();
		String shown = question(template, "Where is it kept?").getId().toString();
		// The dependency list is read through the implementation class, since the test reaches it
		// only by this cast.
		for (QuestionDependencyUtil.ControllingField field : ((QuestionnaireImpl) template).getDependencies()) {
			if (shown.equals(field.questionId)) {
				// Only the first controller of the first dependency entry is checked.
				QuestionDependencyUtil.Controller controller = field.dependencies.get(0).controllers.get(0);
				// Before migration the controller points at the controlling question by its id.
				assertEquals(controlling, controller.questionId);
				// A key set printed as "[Yes]" means the controller's value map holds the single
				// answer "Yes".
				assertEquals("[Yes]", controller.values.keySet().toString());
				return;
			}
		}
		// Reached only when no dependency entry belongs to the shown question.
		throw new AssertionError("no dependency of " + shown);
	}

	@Test
	void theSeededTemplateIsMigratedOnceToReportIds() {
		String first = migrate();
		// The captured output is passed as each assertion's message, so a failure shows what the
		// tool printed.
		assertTrue(first.contains("The Questionnaire Template : \"Vendor Review\" needs to be migrated."), first);
		assertTrue(first.contains("0 Failures."), first);

		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IQuestionnaire template = services.createQuestionnaireService()
				.getQuestionnaire(services.createResourceService().getGRCObject(TEMPLATE).getId());
		// After migration the template's two sections each carry a report id.
		assertEquals(2, template.getSections().size());
		for (ISection section : template.getSections()) {
			assertNotNull(section.getReportID(), section.getTitle());
		}
		IQuestion controlling = question(template, "Does the vendor keep personal data?");
		assertNull(controlling.getVisibilityDependency());
		IControllerQuestionMap controller = question(template, "Where is it kept?").getVisibilityDependency().getControllers()
				.iterator().next();
		// Migration turns the controller into a QuestionResponseReportId controller whose path is
		// the controlling question's report id, while the answer value "Yes" is kept.
		assertEquals(IControllerQuestionMap.ControllerType.QuestionResponseReportId, controller.getControllerType());
		assertEquals(controlling.getReportID().toString(), controller.getControllerPath());
		assertEquals("[Yes]", controller.getControllerValues().toString());

		String second = migrate();
		// The second run migrates nothing, because the template already uses report ids.
		assertTrue(second.contains("0 Questionnaire Template(s) has been migrated."), second);
	}
}
