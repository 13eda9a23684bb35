/*
 * Checks the texts a caller reads back. One test runs the log collector with log files and
 * database data, lists the processes started under that run, and asserts that the first one logged
 * no error status. The other test sets up five failures: a repeated association, a read by a user
 * without a role, an unknown reporting period label, a duplicate object name and an empty name. It
 * compares each exception's localized message word for word. Both tests use the shared
 * administrator factory and the create helper.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.LaunchLogCollectorOptions;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.ProcessQueryOptions;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IProcessService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The texts a caller reads: the log of a good log collector run, and the repository's errors as the API reports them.
 */
class MessageTextsTest {

	/**
	 * Signed in once when the class loads, and shared by both tests and by create.
	 */
	static final IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");

	@Test
	void aGoodLogCollectorRunLogsNoError() {
		LaunchLogCollectorOptions options = new LaunchLogCollectorOptions();
		options.setCollectLogFiles(true);
		options.setCollectDatabaseData(true);
		ProcessQueryOptions run = new ProcessQueryOptions();
		// The launch returns the run's process id, which is used as the parent id so that the
		// query lists the processes started under that run.
		run.setParentProcessId(services.createApplicationService().launchLogCollector(options));
		IProcessService processes = services.createProcessService();
		// Only the first listed process is inspected, and get(0) fails the test if the run started
		// none.
		List<ProcessStatus> statuses = processes.getProcessLogs(processes.getProcessList(run).get(0).getProcessId(), null)
				.stream().map(IProcessLog::getStatus).toList();
		assertFalse(statuses.contains(ProcessStatus.STATUS_FINISHED_ERROR), statuses.toString());
	}

	@Test
	void repositoryErrorsReadTheirTexts() {
		Id issue = create("MTT-Issue", "SOXIssue").getId();
		Id task = create("MTT-Task", "SOXTask").getId();
		IResourceService resources = services.createResourceService();
		// Made once here so that the identical call below is the one refused as already existing.
		resources.associate(issue, List.of(), List.of(task));
		// A second user who holds no role, so reading the issue is expected to be denied.
		IResourceService asUser = LocalServicesTest.signIn("jsmith", "J.Smith.2024").createResourceService();

		// The expected text embeds both ids through their toString, so it matches only when the
		// message prints the ids in that same form.
		assertEquals("The association of " + issue + " and " + task + " already exists.", assertThrows(OpenPagesException.class,
				() -> resources.associate(issue, List.of(), List.of(task))).getLocalizedMessage());
		assertEquals("Access denied: the user jsmith lacks the READ permission.",
				assertThrows(OpenPagesException.class, () -> asUser.getGRCObject(issue)).getLocalizedMessage());
		assertEquals("The label MTT-None was not found.", assertThrows(OpenPagesException.class,
				() -> services.createConfigurationService().getReportingPeriod("MTT-None")).getLocalizedMessage());
		// Saving a second object with an existing name fails. The message names it with a .txt
		// suffix, although it was created with the plain name.
		assertEquals("Object with name 'MTT-Task.txt' already exists under destination.",
				assertThrows(OpenPagesException.class, () -> create("MTT-Task", "SOXTask")).getLocalizedMessage());
		// An empty name is refused when saving, and the error names the field.
		assertEquals("The value of the field name is not valid.",
				assertThrows(OpenPagesException.class, () -> create("", "SOXTask")).getLocalizedMessage());
	}

	/**
	 * Files the new object in the root folder of its type before saving, and returns the saved
	 * object, whose id the callers read.
	 */
	static IGRCObject create(String name, String typeName) {
		IResourceService resources = services.createResourceService();
		ITypeDefinition type = services.createMetaDataService().getType(typeName);
		IGRCObject object = resources.getResourceFactory().createGRCObject(name, type);
		object.setParentFolder(resources.getFolder(type.getRootFolderPath()));
		return resources.saveResource(object);
	}
}
