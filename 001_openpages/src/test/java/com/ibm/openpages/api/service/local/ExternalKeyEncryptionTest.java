/*
 * Checks that encrypting and decrypting stored file content with the external key works only on a
 * cloud install and leaves the content readable. A document is saved with known text first. The
 * encrypt call must be refused until the cloud property is set; after that, encryption, a save of
 * the document's description and decryption must each leave the content unchanged. The content
 * helper reads a document by id and decodes its bytes as UTF-8. The property is cleared in
 * finally, so later tests in the same JVM do not see a cloud install.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.openpages.api.NotSupportedException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Encryption of the stored files with the external key and their decryption, on a cloud install: the processes
 * finish and the files read as they were stored, also after a document's fields are saved.
 */
class ExternalKeyEncryptionTest {

	private static String content(IResourceService resources, Id id) throws Exception {
		// The stream is closed by try-with-resources; the cast assumes the id names a document.
		try (InputStream in = ((IDocument) resources.getGRCObject(id)).getContent()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void filesAreEncryptedAndDecryptedWithTheExternalKeyOnACloudInstall() throws Exception {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IResourceService resources = services.createResourceService();
		IMetaDataService metadata = services.createMetaDataService();
		IDocument document = resources.getResourceFactory().createDocument("EKE-memo.txt", metadata.getType("SOXDocument"),
				metadata.getFileType("txt", "text/plain"));
		document.setContent("quarterly figures".getBytes(StandardCharsets.UTF_8));
		document = resources.saveResource(document);
		// Without the property the call must fail with NotSupportedException, so this check has to
		// stay before the property is set.
		assertThrows(NotSupportedException.class, () -> resources.encryptWithExternalKey());

		System.setProperty("aurora.cloudpak", "true");
		try {
			Id encrypt = resources.encryptWithExternalKey();
			// The returned id is a process id, and its status is read once with no wait, so the
			// test relies on the process having finished by the time the call returns.
			assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, services.createProcessService().getProcess(encrypt).getStatus());
			assertEquals("quarterly figures", content(resources, document.getId()));

			// Saving other fields of an encrypted document must not rewrite or lose its content,
			// which the next read confirms.
			IDocument read = (IDocument) resources.getGRCObject(document.getId());
			read.setDescription("figures of the quarter");
			resources.saveResource(read);
			assertEquals("quarterly figures", content(resources, document.getId()));

			// Decryption is checked the same way, and the content must still read as first stored
			// after the round trip.
			Id decrypt = resources.decryptWithExternalKey();
			assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, services.createProcessService().getProcess(decrypt).getStatus());
			assertEquals("quarterly figures", content(resources, document.getId()));
		}
		finally {
			// Cleared even when an assertion fails, so the refusal checked at the start holds for
			// other tests.
			System.clearProperty("aurora.cloudpak");
		}
	}
}
