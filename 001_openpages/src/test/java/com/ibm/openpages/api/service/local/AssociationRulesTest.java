/*
 * Checks that the resource and application services refuse an association, or a copy below a
 * parent, between object types the metadata does not associate, and accept one it does. The one
 * test signs in as the administrator and saves a risk, a task and an issue. It tries the
 * task-under-risk pair through both associate and copyToParent, then the issue-under-risk pair.
 * Each refused call is followed by a read showing it left no parent link and no copy.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Objects are associated (and copied below a parent) only as the metadata's type associations allow; a pair they
 * don't allow is refused and leaves nothing behind.
 */
class AssociationRulesTest {

	@Test
	void aPairOfTypesTheMetadataDoesNotAssociateIsRefused() {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IResourceService resources = services.createResourceService();
		IMetaDataService metadata = services.createMetaDataService();
		// Each object is saved before use, so its id and path come from the stored object that the
		// later calls and reads work on.
		IGRCObject risk = resources.saveResource(resources.getResourceFactory().createGRCObject("AR-Risk", metadata.getType("SOXRisk")));
		IGRCObject task = resources.saveResource(resources.getResourceFactory().createGRCObject("AR-Task", metadata.getType("SOXTask")));
		IGRCObject issue = resources.saveResource(resources.getResourceFactory().createGRCObject("AR-Issue", metadata.getType("SOXIssue")));

		// The task is offered the risk as its parent; the message is compared word for word, so a
		// change in its wording breaks the test.
		OpenPagesException refused = assertThrows(OpenPagesException.class,
				() -> resources.associate(task.getId(), Collections.singletonList(risk.getId()), Collections.emptyList()));
		assertEquals("The value of the field association is not valid.", refused.getLocalizedMessage());
		// Reading with parent associations included shows the refused call left the task with no
		// parent at all.
		assertTrue(resources.getGRCObject(task.getPath(), IncludeAssociations.PARENT).getParents().isEmpty());

		assertThrows(OpenPagesException.class, () -> services.createApplicationService().copyToParent(risk.getId(),
				Collections.singletonList(task.getId()), new CopyObjectOptions()));
		// The copy's name is looked up in the task's own folder, so a refused copy that was still
		// partly saved would show up here.
		assertFalse(resources.exists(task.getParentFolder().getId(), "Copy of AR-Task", true));

		// The issue-under-risk pair is allowed, so the same two calls now succeed: the issue gets
		// the risk as its first parent, and exactly one copy comes back.
		resources.associate(issue.getId(), Collections.singletonList(risk.getId()), Collections.emptyList());
		assertEquals(risk.getId(), resources.getGRCObject(issue.getPath(), IncludeAssociations.PARENT).getParents().get(0).getId());
		List<IGRCObject> copies = services.createApplicationService().copyToParent(risk.getId(),
				Collections.singletonList(issue.getId()), new CopyObjectOptions());
		assertEquals(1, copies.size());
	}
}
