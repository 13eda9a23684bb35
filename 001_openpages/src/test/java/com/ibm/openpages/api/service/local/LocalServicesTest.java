/*
 * Drives the local services the way a caller does: signIn puts a user name and password into a
 * Context and gets a service factory from it, and the other test classes here reuse it. Using the
 * administrator's factory set once before all tests, the tests create, read by path and by id,
 * update, associate and delete an issue. They also find a deleted object through a filter built
 * from text, save files below an entity and read back their paths and content, refuse blank file
 * names, and refuse a wrong password. saveDocument is the helper the file tests share.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.DeletedResourceFilter;
import com.ibm.openpages.api.resource.IDeletedResource;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The local services as a caller reaches them: a factory signed in through the context, then its services.
 */
public class LocalServicesTest {

	static IServiceFactory services;

	/**
	 * Public and static so the other test classes sign in the same way; each call builds a fresh
	 * context holding only the user name and password.
	 */
	public static IServiceFactory signIn(String user, String password) {
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, user);
		context.put(Context.SERVICE_USER_PASSWORD, password);
		// A refused sign-in surfaces as an OpenPagesException from this call, as the
		// wrong-password test shows.
		return ServiceFactory.getServiceFactory(context);
	}

	@BeforeAll
	static void administrator() {
		services = signIn("OpenPagesAdministrator", "OpenPages.Admin1");
	}

	@Test
	void anObjectIsCreatedReadUpdatedAssociatedAndDeleted() {
		IResourceService resources = services.createResourceService();
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");

		// A new folder under the issue type's root folder is saved first, so the issue is placed
		// in a stored folder.
		IFolder folder = resources.getResourceFactory().createFolder("LST", resources.getFolder(issueType.getRootFolderPath()));
		folder = resources.saveResource(folder);

		IGRCObject issue = resources.getResourceFactory().createGRCObject("LST-Issue-1", issueType);
		issue.setParentFolder(folder);
		issue.setDescription("found in the test");
		IEnumField status = (IEnumField) issue.getField("OPSS-Iss:Status");
		// Takes the first enum value defined for the status field; the later read expects its name
		// to be Open.
		status.setEnumValue(status.getFieldDefinition().getEnumValues().get(0));
		((IStringField) issue.getField("OPSS-Iss:Assignee")).setValue("jsmith");
		issue = resources.saveResource(issue);

		// An object's path is its folder path plus its name with a .txt suffix, and the lookup by
		// path relies on that.
		String path = folder.getPath() + "/LST-Issue-1.txt";
		IGRCObject byPath = resources.getGRCObject(path);
		assertEquals(issue.getId(), byPath.getId());
		assertEquals("found in the test", byPath.getDescription());
		assertEquals("Open", ((IEnumField) byPath.getField("OPSS-Iss:Status")).getEnumValue().getName());
		IGRCObject byId = resources.getGRCObject(issue.getId());
		assertEquals("jsmith", ((IStringField) byId.getField("OPSS-Iss:Assignee")).getValue());

		((IStringField) byId.getField("OPSS-Iss:Assignee")).setValue("OpenPagesAdministrator");
		// The update is made on the object read by id and then checked through a fresh read by
		// path.
		resources.saveResource(byId);
		assertEquals("OpenPagesAdministrator", ((IStringField) resources.getGRCObject(path).getField("OPSS-Iss:Assignee")).getValue());

		IGRCObject entity = resources.getResourceFactory().createGRCObject("LST-Entity", services.createMetaDataService().getType("SOXBusEntity"));
		entity = resources.saveResource(entity);
		// The entity is made a parent of the issue, and a read by path with parent associations
		// included returns it as the first parent.
		resources.associate(issue.getId(), Collections.singletonList(entity.getId()), Collections.emptyList());
		assertEquals(entity.getId(), resources.getGRCObject(path, IncludeAssociations.PARENT).getParents().get(0).getId());

		// exists looks up the name without the .txt suffix in the folder, and the same lookup
		// turns false after the delete.
		assertTrue(resources.exists(folder.getId(), "LST-Issue-1", true));
		resources.deleteResource(issue.getId());
		assertFalse(resources.exists(folder.getId(), "LST-Issue-1", true));
	}

	@Test
	void aDeletedObjectIsFoundByAFilterReadFromText() {
		IResourceService resources = services.createResourceService();
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		IGRCObject issue = resources.getResourceFactory().createGRCObject("LST-Deleted-1", issueType);
		issue.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
		issue.setDescription("deleted in the test");
		issue = resources.saveResource(issue);
		resources.deleteResource(issue.getId());

		// the field and operator as a caller reads them from its input
		String[] condition = "Description|=".split("\\|");
		// condition[0] is the field and condition[1] the operator; the pipe is escaped because
		// split takes a regular expression, which yields exactly these two parts.
		DeletedResourceFilter filter = new DeletedResourceFilter();
		filter.addCondition(new DeletedResourceFilter.FilterCondition(condition[0], condition[1], "deleted in the test"));
		List<IDeletedResource> found = resources.findDeletedResources(filter);
		// Exactly one deleted object matches the description, and it is the one deleted above.
		assertEquals(1, found.size());
		assertEquals(issue.getId(), found.get(0).getId());
	}

	/** A file of the name and file type saved below the entity, the name as its content. */
	private static IDocument saveDocument(IResourceService resources, IGRCObject entity, String name, String extension) {
		// The file type is looked up by extension alone, and the entity is set as primary parent,
		// so the document is filed below it.
		IMetaDataService metadata = services.createMetaDataService();
		IDocument document = resources.getResourceFactory().createDocument(name, metadata.getType("SOXDocument"),
				metadata.getFileType(extension));
		document.setPrimaryParent(entity.getId());
		document.setContent(name.getBytes(StandardCharsets.UTF_8));
		return resources.saveResource(document);
	}

	@Test
	void aFileKeepsItsOwnNameAndExtension() throws Exception {
		IResourceService resources = services.createResourceService();
		IGRCObject entity = resources.saveResource(resources.getResourceFactory().createGRCObject("LST-Files",
				services.createMetaDataService().getType("SOXBusEntity")));
		// Each row gives the name, the extension, and the file name expected in the path. A name
		// that already ends with its extension keeps it once, and a bare name gains it, so notes
		// becomes notes.txt.
		String[][] files = {{"risk.csv", "csv", "risk.csv"}, {"scan.pdf", "pdf", "scan.pdf"}, {"notes", "txt", "notes.txt"}};
		for (String[] file : files) {
			IDocument read = (IDocument) resources.getGRCObject(saveDocument(resources, entity, file[0], file[1]).getId());
			// Files below the entity land in a folder named after the entity under the documents
			// root.
			assertEquals("/_op_sox_documents/Files and Forms/LST-Files/" + file[2], read.getPath());
			try (InputStream in = read.getContent()) {
				assertEquals(file[0], new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// The entity's own path still ends in .txt, unlike the files, which keep their own
		// extension; the path is the failure message.
		assertTrue(entity.getPath().endsWith("/LST-Files.txt"), entity.getPath());
	}

	@Test
	void aFileNameBlankBeforeItsExtensionIsRefusedAsABlankObjectName() {
		IResourceService resources = services.createResourceService();
		IGRCObject entity = resources.saveResource(resources.getResourceFactory().createGRCObject("LST-Blank",
				services.createMetaDataService().getType("SOXBusEntity")));
		saveDocument(resources, entity, "kept", "txt");
		// A name of only spaces and one of spaces before .txt are both refused. The cause chain is
		// walked to its root, whose message must call the name field not valid.
		for (String name : new String[] {"  ", " .txt"}) {
			Throwable e = assertThrows(OpenPagesException.class, () -> saveDocument(resources, entity, name, "txt"));
			while (e.getCause() != null) {
				e = e.getCause();
			}
			assertTrue(e.getMessage().startsWith("The value of the field name is not valid"), e.getMessage());
		}
		// Only the file saved first remains in the entity's folder, so the refused saves left
		// nothing behind.
		assertEquals(1, resources.getFolder("/_op_sox_documents/Files and Forms/LST-Blank").getContainees().size());
	}

	@Test
	void aWrongPasswordIsRefused() {
		Throwable e = assertThrows(OpenPagesException.class, () -> signIn("OpenPagesAdministrator", "wrong"));
		// Walks the causes until one carries the exact credentials message; if none does, e ends
		// as null and the instanceof check fails.
		while (e != null && !"Invalid credentials.".equals(e.getMessage())) {
			e = e.getCause();
		}
		assertTrue(e instanceof OpenPagesException);
	}
}
