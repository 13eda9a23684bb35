/*
 * Creates a questionnaire template object, then reads it as a questionnaire and saves it back
 * unchanged, twice. Each read must carry a last modified date in whole seconds, and neither save
 * may be refused. The second round therefore reads the date that the first save stored.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import org.junit.jupiter.api.Test;

/**
 * A questionnaire template read is saved back: the date it was read with is the one the conflict check finds stored.
 */
class QuestionnaireTemplateSaveTest {

	@Test
	void aTemplateJustReadIsSavedBackEachTime() {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IResourceService resources = services.createResourceService();
		IGRCObject template = resources.saveResource(resources.getResourceFactory().createGRCObject("QTS-Template",
				services.createMetaDataService().getType("QuestionnaireTemplate")));
		IQuestionnaireService questionnaires = services.createQuestionnaireService();

		// Two rounds, so the second save checks a date written by a save and not only by creation.
		for (int i = 0; i < 2; i++) {
			IQuestionnaire read = questionnaires.getQuestionnaire(template.getId());
			// getTime is in milliseconds, so a remainder of zero means there is no sub-second
			// part; for example, 1234 ms leaves 234 and fails.
			assertEquals(0, read.getLastModifiedDate().getTime() % 1000);
			questionnaires.saveQuestionnaire(read);
		}
	}
}
