/*
 * Exercises the rules beneath the local services, with every test using one administrator factory
 * signed in before all tests. Some tests cover how a type orders its field definitions and how
 * unknown or null names are refused. Others cover which API exception each platform error becomes,
 * and whether queries see what the services saved: in order, in pages, while another thread saves,
 * and with quotes written literally or bound. The last tests check that users and groups can be
 * created only once per name. Each test's data carries its own LSR name prefix and a product or
 * assignee value, so each query selects only the objects that test saved.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.IllegalStateException;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.ObjectAlreadyExistsException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ParameterValue;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.security.GroupInfo;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.UserInfo;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ISecurityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules and error paths the local services rest on: metadata lookups, the mapping of platform errors,
 * queries over what the services created, and security administration.
 */
class LocalServiceRulesTest {

	/**
	 * Shared by every test and set once by the BeforeAll method, so it is always the
	 * administrator's factory.
	 */
	static IServiceFactory services;

	@BeforeAll
	static void administrator() {
		services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
	}

	@Test
	void aTypeListsResourceIdThenSystemThenItsOwnFieldsAndUnknownNamesAreNotFound() {
		IMetaDataService metadata = services.createMetaDataService();
		// The list is expected to start with the resource id, then the name, and not to hold the
		// Business Entity Structure field.
		List<IFieldDefinition> fields = metadata.getType("SOXIssue").getFieldsDefinition();
		assertEquals("Resource ID", fields.get(0).getName());
		assertEquals("Name", fields.get(1).getName());
		assertTrue(fields.stream().noneMatch(f -> f.getName().equals("Business Entity Structure")));
		// Looking up the last field by its name, and the type by its own id, must give back the
		// same ids, so lookups by name and by id agree.
		assertEquals(fields.get(fields.size() - 1).getId(), metadata.getField(fields.get(fields.size() - 1).getName()).getId());
		assertEquals(metadata.getType("SOXIssue").getId(), metadata.getType(metadata.getType("SOXIssue").getId()).getId());

		assertThrows(ObjectNotFoundException.class, () -> metadata.getType("NoSuchType"));
		assertThrows(ObjectNotFoundException.class, () -> metadata.getField("OPSS-Iss:No Such Field"));
		// A null name counts as an invalid argument, not a missing object; the cast picks the
		// String overload of getType.
		assertThrows(InvalidArgumentException.class, () -> metadata.getType((String) null));
	}

	@Test
	void platformErrorsBecomeTheApiExceptions() {
		IResourceService resources = services.createResourceService();
		ITypeDefinition risk = services.createMetaDataService().getType("SOXRisk");
		// A path below the type's root folder that names no object is reported as
		// ObjectNotFoundException.
		assertThrows(ObjectNotFoundException.class, () -> resources.getGRCObject(risk.getRootFolderPath() + "/No Such Risk.txt"));

		IGRCObject saved = resources.saveResource(resources.getResourceFactory().createGRCObject("LSR-Risk", risk));
		// Saving a second object with the same name and type fails, and the class check that
		// follows pins it to the base exception rather than any subclass.
		OpenPagesException duplicate = assertThrows(OpenPagesException.class,
				() -> resources.saveResource(resources.getResourceFactory().createGRCObject("LSR-Risk", risk)));
		assertEquals(OpenPagesException.class, duplicate.getClass());

		// The administrator locks the object and gives the other user a role on its folder before
		// signing in as that user.
		services.createApplicationService().lockGRCObject(saved.getId());
		ISecurityService security = services.createSecurityService();
		security.assignRole(security.getUser("jsmith"), security.getRoleTemplate("Risk Owner"), saved.getParentFolder());
		IResourceService asUser = LocalServicesTest.signIn("jsmith", "J.Smith.2024").createResourceService();
		IGRCObject locked = asUser.getGRCObject(saved.getId());
		locked.setDescription("changed while locked");
		// The IllegalStateException imported here is the API's own class, not the one in
		// java.lang.
		assertThrows(IllegalStateException.class, () -> asUser.saveResource(locked));

		// The lock is released before the delete; after the delete, reading by id reports the
		// object as missing.
		services.createApplicationService().unlockGRCObject(saved.getId());
		resources.deleteResource(saved.getId());
		assertThrows(ObjectNotFoundException.class, () -> resources.getGRCObject(saved.getId()));
	}

	@Test
	void aQueryReturnsTheObjectsTheServicesSaved() {
		IResourceService resources = services.createResourceService();
		ITypeDefinition control = services.createMetaDataService().getType("SOXControl");
		// Saved in reverse name order, so the sorted result shows the query's ORDER BY at work
		// rather than the order of saving.
		for (String name : new String[] { "LSR-Control-2", "LSR-Control-1" }) {
			IGRCObject object = resources.getResourceFactory().createGRCObject(name, control);
			((IStringField) object.getField("OPSS-RCA-Base:Product")).setValue("LSR product");
			resources.saveResource(object);
		}

		List<String> names = new ArrayList<String>();
		// fetchRows(0) reads from the first row, and each row's field 0 is the one selected
		// column, the name.
		for (IResultSetRow row : services.createQueryService().buildQuery("SELECT [SOXControl].[Name] FROM [SOXControl]"
				+ " WHERE [SOXControl].[OPSS-RCA-Base:Product] = 'LSR product' ORDER BY [SOXControl].[Name]").fetchRows(0)) {
			names.add(((IStringField) row.getField(0)).getValue());
		}
		assertEquals(List.of("LSR-Control-1", "LSR-Control-2"), names);
	}

	@Test
	void aQueryFindsAnObjectWhileAnotherClientSavesItAgainAndAgain() throws Exception {
		IResourceService resources = services.createResourceService();
		IGRCObject object = resources.getResourceFactory().createGRCObject("LSR-Saved-Often", services.createMetaDataService().getType("SOXControl"));
		((IStringField) object.getField("OPSS-RCA-Base:Product")).setValue("LSR saved often");
		IGRCObject saved = resources.saveResource(object);
		// Ends the background loop; it is set in finally, so the loop stops even when an assertion
		// fails.
		AtomicBoolean stop = new AtomicBoolean();
		// A second thread keeps reading and saving the same object with a new description each
		// time while this thread queries for it.
		CompletableFuture<Void> saves = CompletableFuture.runAsync(() -> {
			for (int i = 0; !stop.get(); i++) {
				IGRCObject again = resources.getGRCObject(saved.getId());
				again.setDescription("save " + i);
				resources.saveResource(again);
			}
		});
		try {
			// For one second the query runs again and again, and every run must see exactly one
			// row, never none and never a duplicate, while a save is under way.
			for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
				List<IResultSetRow> rows = new ArrayList<IResultSetRow>();
				services.createQueryService().buildQuery("SELECT [SOXControl].[Name] FROM [SOXControl]"
						+ " WHERE [SOXControl].[OPSS-RCA-Base:Product] = 'LSR saved often'").fetchRows(0).forEach(rows::add);
				assertEquals(1, rows.size());
			}
		} finally {
			stop.set(true);
			// Waiting on the future brings up any exception from the saving thread and keeps that
			// thread from running into the next test.
			saves.get();
		}
	}

	@Test
	void aQueryResultGoesOnFromAFullPageAndEndsAtAShortOne() {
		IResourceService resources = services.createResourceService();
		ITypeDefinition control = services.createMetaDataService().getType("SOXControl");
		for (int i = 1; i <= 5; i++) {
			IGRCObject object = resources.getResourceFactory().createGRCObject("LSR-Paged-" + i, control);
			((IStringField) object.getField("OPSS-RCA-Base:Product")).setValue("LSR paged");
			resources.saveResource(object);
		}

		IQuery query = services.createQueryService().buildQuery("SELECT [SOXControl].[Name] FROM [SOXControl]"
				+ " WHERE [SOXControl].[OPSS-RCA-Base:Product] = 'LSR paged' ORDER BY [SOXControl].[Name]");
		// With five matches and pages of two, the rows come as pages of 2, 2 and 1. Reading must
		// go on after each full page and stop after the short third one, giving all five names in
		// order.
		query.setPageSize(2);
		List<String> names = new ArrayList<String>();
		for (IResultSetRow row : query.fetchRows(0)) {
			names.add(((IStringField) row.getField(0)).getValue());
		}
		assertEquals(List.of("LSR-Paged-1", "LSR-Paged-2", "LSR-Paged-3", "LSR-Paged-4", "LSR-Paged-5"), names);
	}

	@Test
	void aQuoteInAValueIsWrittenDoubledOrEscaped() {
		IResourceService resources = services.createResourceService();
		ITypeDefinition issue = services.createMetaDataService().getType("SOXIssue");
		for (String assignee : new String[] { "o'brien", "adoe" }) {
			IGRCObject object = resources.getResourceFactory().createGRCObject("LSR-Quote-" + assignee, issue);
			((IStringField) object.getField("OPSS-Iss:Assignee")).setValue(assignee);
			resources.saveResource(object);
		}

		// Four spellings of a quote in the value: doubled, backslash-escaped, doubled inside a
		// LIKE prefix, and doubled inside an IN list. The first three must match only the assignee
		// with the quote; the IN list matches both objects, sorted by name.
		for (String condition : new String[] { "= 'o''brien'", "= 'o\\'brien'", "LIKE 'o''b%'", "IN ('o''brien', 'adoe')" }) {
			List<String> names = new ArrayList<String>();
			for (IResultSetRow row : services.createQueryService().buildQuery("SELECT [SOXIssue].[Name] FROM [SOXIssue]"
					+ " WHERE [SOXIssue].[Name] LIKE 'LSR-Quote-%' AND [SOXIssue].[OPSS-Iss:Assignee] " + condition
					+ " ORDER BY [SOXIssue].[Name]").fetchRows(0)) {
				names.add(((IStringField) row.getField(0)).getValue());
			}
			// The condition is the failure message, so a failing case names its own spelling.
			assertEquals(condition.startsWith("IN") ? List.of("LSR-Quote-adoe", "LSR-Quote-o'brien") : List.of("LSR-Quote-o'brien"),
					names, condition);
		}
	}

	@Test
	void aQuoteInABoundValueIsKept() {
		IResourceService resources = services.createResourceService();
		IGRCObject object = resources.getResourceFactory().createGRCObject("LSR-Bound-o'neil", services.createMetaDataService().getType("SOXIssue"));
		((IStringField) object.getField("OPSS-Iss:Assignee")).setValue("o'neil");
		resources.saveResource(object);

		IQuery query = services.createQueryService().buildQuery("SELECT [SOXIssue].[Name] FROM [SOXIssue]"
				+ " WHERE [SOXIssue].[OPSS-Iss:Assignee] = ?");
		// Positions start at 1, and the bound value is passed with no escaping; the single quote
		// must reach the comparison exactly as written.
		query.bindParameter(1, new ParameterValue("o'neil"));
		List<String> names = new ArrayList<String>();
		for (IResultSetRow row : query.fetchRows(0)) {
			names.add(((IStringField) row.getField(0)).getValue());
		}
		assertEquals(List.of("LSR-Bound-o'neil"), names);
	}

	@Test
	void usersAndGroupsAreCreatedOnceByName() {
		ISecurityService security = services.createSecurityService();
		// The new group is created below an existing parent group looked up by name.
		IGroup group = security.createGroup(new GroupInfo("LSR Group"), security.getGroup("OpenPages"));
		UserInfo info = new UserInfo("lsr.user", "Lee", "Sr", null, "Lsr.User.2024", Locale.US);
		security.createUser(info, Collections.singletonList(group));
		assertEquals("lsr.user", security.getUser("lsr.user").getName());

		// Creating the same user name again, even with no groups, and the same group name under
		// the same parent both fail with ObjectAlreadyExistsException.
		assertThrows(ObjectAlreadyExistsException.class, () -> security.createUser(info, Collections.emptyList()));
		assertThrows(ObjectAlreadyExistsException.class,
				() -> security.createGroup(new GroupInfo("LSR Group"), security.getGroup("OpenPages")));
	}

	@Test
	void aUserCreatedWithATemporaryPasswordHasATemporaryPassword() {
		ISecurityService security = services.createSecurityService();
		UserInfo info = new UserInfo("lsr.temporary", "Tem", "Porary", null, "Lsr.Temp.2024", Locale.US);
		// The flag is set before creation and is then checked on the user read back from the
		// service, not on the info object.
		info.setTemporaryPassword(true);
		security.createUser(info, Collections.emptyList());
		assertTrue(security.getUser("lsr.temporary").isTemporaryPassword());
	}
}
