/*
 * Tests full-text search through the service factory against a search server started on this
 * machine. Settings are given as system properties named by their setting path. The server's
 * address goes into the URL setting before all tests and is restored after each one, because some
 * tests point it elsewhere or switch search off. Helpers sign in as administrator, create objects
 * under optional parents, list issue names through the query service and collect the ids a search
 * returns, so a test can compare what a query and a search let the same user reach. Each test
 * builds its term from System.nanoTime, so only objects made for that test match.
 */
package com.ibm.openpages.api.service.local.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.search.ISearchResults;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.search.SearchOptions;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServicesTest;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import search.standin.SearchServer;

/**
 * Full-text search through the service factory, against a search server on this machine that the settings name.
 */
class SearchServiceTest {

	static final String URL = "/OpenPages/Platform/Search/Request/Search Server URL";
	static final String ENABLED = "/OpenPages/Platform/Global Search/Enabled";

	/**
	 * Started once before all tests and closed after all of them; its address is what URL is reset
	 * to after each test.
	 */
	static SearchServer server;

	@BeforeAll
	static void pointTheSettingsAtALocalServer() throws Exception {
		server = new SearchServer();
		System.setProperty(URL, server.getAddress());
	}

	@AfterEach
	void searchIsOn() {
		// Resetting URL and clearing ENABLED after each test undoes any dead address or disabled
		// search a test left behind.
		System.setProperty(URL, server.getAddress());
		System.clearProperty(ENABLED);
	}

	@AfterAll
	static void stopTheServer() {
		System.clearProperty(URL);
		server.close();
	}

	static IServiceFactory signIn() {
		return LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
	}

	/**
	 * With a null parent no primary parent is set; the object is saved and the saved object
	 * returned.
	 */
	static IGRCObject create(IServiceFactory services, String name, String type, IGRCObject parent) {
		IResourceService resources = services.createResourceService();
		IGRCObject object = resources.getResourceFactory().createGRCObject(name, services.createMetaDataService().getType(type));
		if (parent != null) {
			object.setPrimaryParent(parent);
		}
		return resources.saveResource(object);
	}

	static List<String> issueNames(IServiceFactory services, String prefix) {
		List<String> names = new ArrayList<String>();
		// The query selects id and name for issues whose name starts with the prefix, ordered by
		// name, and runs as the given session, so it returns only the rows that session can reach.
		for (IResultSetRow row : services.createQueryService().buildQuery("SELECT [SOXIssue].[Resource ID], [SOXIssue].[Name] FROM [SOXIssue]"
				+ " WHERE [SOXIssue].[Name] LIKE '" + prefix + "%' ORDER BY [SOXIssue].[Name]").fetchRows(0)) {
			// Column index 1 is the second selected column, the name.
			names.add(((IStringField) row.getField(1)).getValue());
		}
		return names;
	}

	static List<Id> foundIds(IServiceFactory services, String term) {
		List<Id> ids = new ArrayList<Id>();
		// The term is lowercased before searching, and ids are kept in result order; callers
		// compare them as sets.
		for (ISearchResource found : services.createSearchService().search(term.toLowerCase(), new SearchOptions()).getResultList()) {
			ids.add(found.getId());
		}
		return ids;
	}

	@Test
	void aRoleOnAnEntityLetsQueriesAndSearchesReachItsIssuesOnly() {
		IServiceFactory services = signIn();
		String term = "Kiwi" + System.nanoTime();
		IGRCObject north = create(services, "SST-North-" + term.hashCode(), "SOXBusEntity", null);
		IGRCObject south = create(services, "SST-South-" + term.hashCode(), "SOXBusEntity", null);
		Id northIssue = create(services, term + " N", "SOXIssue", north).getId();
		// This entity is saved under north, so its issue sits below north as well.
		Id northEastIssue = create(services, term + " NE", "SOXIssue", create(services, "SST-NE-" + term.hashCode(), "SOXBusEntity", north)).getId();
		Id southIssue = create(services, term + " S", "SOXIssue", south).getId();
		IServiceFactory jsmith = LocalServicesTest.signIn("jsmith", "J.Smith.2024");
		ISecurityService security = services.createSecurityService();
		IUser user = security.getUser("jsmith");
		IRoleTemplate issueOwner = security.getRoleTemplate("Issue Owner");
		// The role is assigned on the folder returned by north's getParentFolder. The asserts that
		// follow show it reaches north's issue and the issue under the entity below north, but not
		// south's.
		security.assignRole(user, issueOwner, north.getParentFolder());

		assertEquals(List.of(term + " N", term + " NE"), issueNames(jsmith, term));
		// Search results are compared as a set, since only the query is ordered.
		assertEquals(Set.of(northIssue, northEastIssue), new HashSet<Id>(foundIds(jsmith, term)));
		// The administrator reaches all three issues by both query and search.
		assertEquals(List.of(term + " N", term + " NE", term + " S"), issueNames(services, term));
		assertEquals(Set.of(northIssue, northEastIssue, southIssue), new HashSet<Id>(foundIds(services, term)));

		// Every matching assignment of the role to the user on that folder is revoked.
		Iterator<IRoleAssignment> assignments = security.getRoleAssignments(user, issueOwner, north.getParentFolder());
		while (assignments.hasNext()) {
			assignments.next().revoke();
		}
		// After the revocation the user reaches nothing by either query or search.
		assertEquals(List.of(), issueNames(jsmith, term));
		assertEquals(List.of(), foundIds(jsmith, term));
	}

	@Test
	void aTermInOneObjectsNameFindsThatObject() {
		IServiceFactory services = signIn();
		IResourceService resources = services.createResourceService();
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		String term = "Quokka" + System.nanoTime();
		IGRCObject named = resources.getResourceFactory().createGRCObject("SST " + term, issueType);
		named.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
		named = resources.saveResource(named);
		// A second issue with a different name and a description must not match the term.
		IGRCObject other = resources.getResourceFactory().createGRCObject("SST Wombat" + System.nanoTime(), issueType);
		other.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
		other.setDescription("not the one");
		resources.saveResource(other);

		ISearchResults results = services.createSearchService().search(term.toLowerCase(), new SearchOptions());

		assertEquals(1, results.getResultList().size());
		ISearchResource found = results.getResultList().get(0);
		assertEquals(named.getId(), found.getId());
		assertTrue(found.getName().startsWith("SST " + term));
		assertEquals(issueType.getId(), found.getTypeDefinition().getId());
		// The single hit has rank 0, and the estimated total agrees with the one result.
		assertEquals(0, found.getRank());
		assertEquals(1, results.getEstimatedTotalResults());
	}

	@Test
	void aTermInObjectsOfTwoTypesFindsBoth() {
		IServiceFactory services = signIn();
		IResourceService resources = services.createResourceService();
		String term = "Numbat" + System.nanoTime();
		// One object of each type carries the same term.
		for (String type : new String[] { "SOXIssue", "SOXRisk" }) {
			ITypeDefinition typeDefinition = services.createMetaDataService().getType(type);
			IGRCObject object = resources.getResourceFactory().createGRCObject("SST " + type + " " + term, typeDefinition);
			object.setParentFolder(resources.getFolder(typeDefinition.getRootFolderPath()));
			resources.saveResource(object);
		}

		ISearchResults results = services.createSearchService().search(term.toLowerCase(), new SearchOptions());

		assertEquals(2, results.getResultList().size());
		// Two distinct type names show one hit per type.
		assertEquals(2, results.getResultList().stream().map(r -> r.getTypeDefinition().getName()).distinct().count());
	}

	@Test
	void aRangeEndingAtTheLargestNumberGetsAllResults() {
		IServiceFactory services = signIn();
		IResourceService resources = services.createResourceService();
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		String term = "Dingo" + System.nanoTime();
		IGRCObject object = resources.getResourceFactory().createGRCObject("SST " + term, issueType);
		object.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
		object = resources.saveResource(object);
		SearchOptions options = new SearchOptions();
		// A range end at Integer.MAX_VALUE must still return the one match.
		options.setRangeEnd(Integer.MAX_VALUE);

		ISearchResults results = services.createSearchService().search(term.toLowerCase(), options);

		assertEquals(1, results.getResultList().size());
		assertEquals(object.getId(), results.getResultList().get(0).getId());
	}

	@Test
	void aServerThatIsDownRefusesTheSearch() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket at the end of the try
		// leaves the URL naming a port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(URL, "http://localhost:" + socket.getLocalPort());
		}
		SearchException e = assertThrows(SearchException.class, () -> signIn().createSearchService().search("risk", new SearchOptions()));
		// The test expects this error code when the server cannot be reached.
		assertEquals(-24005L, e.getCode().getCode());
	}

	@Test
	void searchIsReadyAsTheSettingsSay() {
		// With default settings search is ready.
		assertTrue(signIn().createSearchService().isSearchReadyForUse());

		// Switching the enabled setting off makes search report not ready and refuse searches with
		// a different code; the AfterEach hook clears the setting again.
		System.setProperty(ENABLED, "false");
		assertFalse(signIn().createSearchService().isSearchReadyForUse());
		SearchException e = assertThrows(SearchException.class, () -> signIn().createSearchService().search("risk", new SearchOptions()));
		assertEquals(-24001L, e.getCode().getCode());
	}
}
