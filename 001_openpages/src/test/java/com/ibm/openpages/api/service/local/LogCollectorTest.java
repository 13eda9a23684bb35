/*
 * Signs in as the administrator, launches a log collector run with default options, and expects
 * the returned process to have finished successfully. It then reads every document in the log
 * collector documents folder. Each name must start with LogCollector_ and end in .zip, and at
 * least one document must begin with the zip signature. Last, it checks that no log-collector
 * folder is left in the working directory.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.application.LaunchLogCollectorOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The log collector runs as a process and stores its zip file in the log collector's documents folder.
 */
class LogCollectorTest {

	@Test
	void theLogCollectorStoresItsZipFile() throws Exception {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		Id processId = services.createApplicationService().launchLogCollector(new LaunchLogCollectorOptions());
		// The status is read as soon as the launch call returns, so the run must already be
		// finished by then and not just queued.
		assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, services.createProcessService().getProcess(processId).getStatus());

		IResourceService resources = services.createResourceService();
		List<IResource> files = resources.getFolder("/LogCollector Documents").getContainees();
		boolean zip = false;
		for (IResource file : files) {
			// Every document in the folder must match, not only the new one, so any other file
			// left there fails the test; the name is given as the failure message.
			assertTrue(file.getName().startsWith("LogCollector_") && file.getName().endsWith(".zip"), file.getName());
			try (InputStream in = ((IDocument) resources.getGRCObject(file.getId())).getContent()) {
				// A null stream counts as an empty document, which then counts as not a zip
				// instead of throwing.
				byte[] content = in == null ? new byte[0] : in.readAllBytes();
				// A zip archive starts with the ASCII bytes P and K. The length check keeps an
				// empty or one-byte document from indexing out of bounds, and |= keeps the flag
				// true once any document matches.
				zip |= content.length > 1 && content[0] == 'P' && content[1] == 'K';
			}
		}
		// Only one document has to be a zip. With an empty folder the flag stays false and the
		// folder listing becomes the message.
		assertTrue(zip, files.toString());
		// each collector, done, has removed its working folder
		assertFalse(new File("log-collector").exists());
	}
}
