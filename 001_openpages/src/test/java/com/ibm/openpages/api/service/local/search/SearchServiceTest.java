package com.ibm.openpages.api.service.local.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.search.ISearchResults;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.search.SearchOptions;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;

import java.net.ServerSocket;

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

	static SearchServer server;

	@BeforeAll
	static void pointTheSettingsAtALocalServer() throws Exception {
		server = new SearchServer();
		System.setProperty(URL, server.getAddress());
	}

	@AfterEach
	void searchIsOn() {
		System.setProperty(URL, server.getAddress());
		System.clearProperty(ENABLED);
	}

	@AfterAll
	static void stopTheServer() {
		System.clearProperty(URL);
		server.close();
	}

	static IServiceFactory signIn() {
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, "OpenPagesAdministrator");
		context.put(Context.SERVICE_USER_PASSWORD, "OpenPages.Admin1");
		return ServiceFactory.getServiceFactory(context);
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
		assertEquals(0, found.getRank());
		assertEquals(1, results.getEstimatedTotalResults());
	}

	@Test
	void aTermInObjectsOfTwoTypesFindsBoth() {
		IServiceFactory services = signIn();
		IResourceService resources = services.createResourceService();
		String term = "Numbat" + System.nanoTime();
		for (String type : new String[] { "SOXIssue", "SOXRisk" }) {
			ITypeDefinition typeDefinition = services.createMetaDataService().getType(type);
			IGRCObject object = resources.getResourceFactory().createGRCObject("SST " + type + " " + term, typeDefinition);
			object.setParentFolder(resources.getFolder(typeDefinition.getRootFolderPath()));
			resources.saveResource(object);
		}

		ISearchResults results = services.createSearchService().search(term.toLowerCase(), new SearchOptions());

		assertEquals(2, results.getResultList().size());
		assertEquals(2, results.getResultList().stream().map(r -> r.getTypeDefinition().getName()).distinct().count());
	}

	@Test
	void aServerThatIsDownRefusesTheSearch() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(URL, "http://localhost:" + socket.getLocalPort());
		}
		SearchException e = assertThrows(SearchException.class, () -> signIn().createSearchService().search("risk", new SearchOptions()));
		assertEquals(-24005L, e.getCode().getCode());
	}

	@Test
	void searchIsReadyAsTheSettingsSay() {
		assertTrue(signIn().createSearchService().isSearchReadyForUse());

		System.setProperty(ENABLED, "false");
		assertFalse(signIn().createSearchService().isSearchReadyForUse());
		SearchException e = assertThrows(SearchException.class, () -> signIn().createSearchService().search("risk", new SearchOptions()));
		assertEquals(-24001L, e.getCode().getCode());
	}
}
