/*
 * Starts an embedded Jetty server on a free local port, with the Wink REST servlet running
 * RestApplication under /grc/api. A filter in front of it turns each request's basic credentials
 * into the signed-in user. The tests then drive the resources over real HTTP with the JDK client
 * and read the answers with Jackson. The server and base URL are static fields set in start, so
 * every test here, and RolesAndProfileFieldsRestTest, which reuses start, send and ok, needs start
 * to have run first. Only the first test carries an order; objects one test creates stay visible
 * to tests that run later on the same server.
 */
package com.ibm.openpages.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.NotSupportedException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.rest.exception.NotSupportedExceptionMapper;
import com.ibm.openpages.api.rest.exception.OpenPagesExceptionMapper;
import com.ibm.openpages.api.rest.exception.SearchExceptionMapper;
import com.ibm.openpages.api.rest.utils.PagingHeaders;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.security.common.OpenPagesCredential;
import com.ibm.openpages.security.common.SubjectHelperFactory;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.wink.server.internal.servlet.RestServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the REST application in the JAX-RS servlet on an embedded server on this machine.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestApplicationTest {

	/**
	 * Each value is user:password, the form send Base64-encodes into a basic Authorization header.
	 */
	private static final String ADMIN = "OpenPagesAdministrator:OpenPages.Admin1";
	private static final String PLAIN_USER = "jsmith:J.Smith.2024";

	/**
	 * One mapper and one HTTP client serve every request of every test.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * Assigned by start; send builds every URL from base.
	 */
	private static Server server;
	private static String base;

	/** Signs in the user of the request's basic credentials for the thread serving it, as the container does. */
	public static class BasicSignIn implements Filter {

		/**
		 * Requests without a basic header pass through with no credential set, so the resources
		 * see no signed-in user.
		 */
		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
			String header = ((HttpServletRequest) request).getHeader("Authorization");
			if (header != null && header.startsWith("Basic ")) {
				// substring(6) skips "Basic ", and the split limit of 2 cuts only at the first
				// colon, so a colon inside the password is kept.
				String[] user = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
				SubjectHelperFactory.setCredential(new OpenPagesCredential(user[0], user[1]));
			}
			// The credential is cleared in finally, even when the chain throws, so a server thread
			// that is reused does not carry one request's user into the next.
			try {
				chain.doFilter(request, response);
			} finally {
				SubjectHelperFactory.setCredential(null);
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		// Port 0 makes the system choose a free port; the real one can only be read from the
		// connector after server.start.
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/grc/api");
		// Mapped for REQUEST dispatch only, so forwards and error dispatches run without the
		// filter.
		context.addFilter(new FilterHolder(new BasicSignIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
		ServletHolder rest = context.addServlet(RestServlet.class, "/*");
		// The servlet reads the JAX-RS application class name from this init parameter.
		rest.setInitParameter("javax.ws.rs.Application", RestApplication.class.getName());
		server.setHandler(context);
		server.start();
		// Built after start because getLocalPort reports the chosen port only once the connector
		// is open.
		base = "http://localhost:" + connector.getLocalPort() + "/grc/api";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * A null json sends no body and no Content-Type, and a null user sends no Authorization
	 * header. Extra headers come as name/value pairs, for example "Range", "items=5-2". The
	 * builder adds them next to the JSON Accept header rather than replacing it.
	 */
	static HttpResponse<String> send(String user, String method, String path, String json, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/json")
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		if (json != null) {
			request.header("Content-Type", "application/json");
		}
		if (user != null) {
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		if (headers.length > 0) {
			request.headers(headers);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Fails with the body as the message unless the status is 200, otherwise parses the body into
	 * a JSON tree.
	 */
	static JsonNode ok(HttpResponse<String> response) throws Exception {
		assertEquals(200, response.statusCode(), response.body());
		return JSON.readTree(response.body());
	}

	private static String createIssue(String name) throws Exception {
		// The JSON is built by concatenation, so a name containing a quote or backslash would
		// break the body.
		String body = "{\"name\":\"" + name + "\",\"typeDefinitionId\":\"SOXIssue\",\"description\":\"Filed late\","
				+ "\"fields\":{\"field\":[{\"name\":\"OPSS-Iss:Assignee\",\"dataType\":\"STRING_TYPE\",\"value\":\"jsmith\"}]}}";
		// Returns the id the server assigned to the created object.
		return ok(send(ADMIN, "POST", "/contents", body)).get("id").asText();
	}

	@Test
	@Order(1)
	void administratorListsTypesCreatesAnObjectAndReadsItBack() throws Exception {
		// Scans every type and ORs the matches, so order in the list does not matter.
		JsonNode types = ok(send(ADMIN, "GET", "/types", null));
		boolean hasIssue = false;
		for (JsonNode type : types) {
			hasIssue |= "SOXIssue".equals(type.get("name").asText());
		}
		assertTrue(hasIssue, types.toString());

		String id = createIssue("Late filing");

		JsonNode read = ok(send(ADMIN, "GET", "/contents/" + id, null));
		assertEquals("Late filing", read.get("name").asText());
		assertEquals("Filed late", read.get("description").asText());
		String assignee = null;
		for (JsonNode field : read.get("fields").get("field")) {
			if ("OPSS-Iss:Assignee".equals(field.get("name").asText())) {
				assertEquals("STRING_TYPE", field.get("dataType").asText());
				assignee = field.get("value").asText();
			}
		}
		assertEquals("jsmith", assignee);

		// An id with no object behind it is answered with 404 rather than an error body.
		assertEquals(404, send(ADMIN, "GET", "/contents/987654321", null).statusCode());
	}

	@Test
	void usersAreReadAndCreatedWithTheirPasswordSettings() throws Exception {
		// The administrator is expected to report 0 for passwordExpiresInDays.
		JsonNode admin = ok(send(ADMIN, "GET", "/security/users/OpenPagesAdministrator?isName=true", null));
		assertEquals("OpenPagesAdministrator", admin.get("userName").asText());
		assertEquals(0, admin.get("passwordExpiresInDays").asInt());

		JsonNode created = ok(send(ADMIN, "POST", "/security/users", "{\"userName\":\"auditor\",\"firstName\":\"Ann\","
				+ "\"lastName\":\"Audit\",\"password\":\"Aud.1tor\",\"localeISOCode\":\"en_US\",\"isEnabled\":true,"
				+ "\"groups\":{\"group\":[{\"groupName\":\"OpenPages\"}]}}"));
		assertEquals("auditor", created.get("userName").asText());
		boolean member = false;
		// Membership is checked from the group's side by listing its users after the create.
		for (JsonNode user : ok(send(ADMIN, "GET", "/security/groups/OpenPages/users", null))) {
			member |= "auditor".equals(user.get("userName").asText());
		}
		assertTrue(member);
	}

	@Test
	void exceptionsReachTheClientWithTheirStatus() throws Exception {
		String id = createIssue("Unsigned report");

		// Swapping the password part gives wrong credentials; the 401 body begins with the
		// exception's class name, as a printed stack trace does.
		HttpResponse<String> wrongPassword = send(ADMIN.replace("Admin1", "Wrong1"), "GET", "/types", null);
		assertEquals(401, wrongPassword.statusCode());
		assertTrue(wrongPassword.body().startsWith("java.lang.SecurityException"), wrongPassword.body());
		// A plain user asking about another user's allowed types gets 403.
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/permissions/allowedtocreatetypes?user=OpenPagesAdministrator", null).statusCode());
		// Dates such as "yesterday" that the resource cannot parse give 400.
		assertEquals(400, send(ADMIN, "GET", "/contents/" + id + "/auditlogs/fields?startDate=yesterday&endDate=today", null).statusCode());

		String group = ok(send(ADMIN, "GET", "/security/groups/OpenPages", null)).get("id").asText();
		// Reusing an existing group name under that group gives 409; a new group without parentId
		// gives 400.
		assertEquals(409, send(ADMIN, "POST", "/security/groups", "{\"groupName\":\"OpenPages\",\"parentId\":\"" + group + "\"}").statusCode());
		assertEquals(400, send(ADMIN, "POST", "/security/groups", "{\"groupName\":\"Auditors\"}").statusCode());

		// no route reaches these: the mappers alone
		assertEquals(403, new NotSupportedExceptionMapper().toResponse(new NotSupportedException("copy")).getStatus());
		// Each mapper fixes its own status whatever the exception's message.
		assertEquals(500, new OpenPagesExceptionMapper().toResponse(new OpenPagesException("failed")).getStatus());
		assertEquals(503, new SearchExceptionMapper().toResponse(new SearchException(new ErrorCode(-24008L), "")).getStatus());
	}

	@Test
	void searchErrorsAndRangesAnswerInJson() throws Exception {
		HttpResponse<String> noQuery = send(ADMIN, "GET", "/search", null);
		assertEquals(400, noQuery.statusCode());
		// Even on 400 the search answers in JSON, with its errorCode as a field.
		assertEquals("-24007", JSON.readTree(noQuery.body()).get("errorCode").asText());

		HttpResponse<String> backwards = send(ADMIN, "GET", "/search?q=report&range=0-9", null, "Range", "items=5-2");
		assertEquals(416, backwards.statusCode());
		assertEquals("items */100", backwards.headers().firstValue("Content-Range").orElse(null));
	}

	@Test
	void pagingHeadersReadTheRangeAndTellThePage() {
		PagingHeaders paging = new PagingHeaders("items=10-19");
		assertEquals(10, paging.getRangeStart());
		assertEquals(19, paging.getRangeEnd());
		// With start 10 and a total of 15, the end is clipped to the last index, 14, so the header
		// reads items 10-14/15; an empty result gives items 0-0/0.
		assertEquals("items 10-14/15", paging.createContentRangeHeader(10, 15));
		assertEquals("items 0-0/0", paging.createContentRangeHeader(0, 0));

		PagingHeaders malformed = new PagingHeaders("items=ten");
		// Text that does not parse still counts as paging but falls back to the whole range, 0 to
		// Integer.MAX_VALUE.
		assertTrue(malformed.isUsingPaging());
		assertEquals(0, malformed.getRangeStart());
		assertEquals(Integer.MAX_VALUE, malformed.getRangeEnd());

		// Without a Range header no Content-Range is produced.
		assertNull(new PagingHeaders((String) null).createContentRangeHeader(10, 15));
	}

	@Test
	void aQueryPagesOnWithItsNextLinkAndOneWithNoMatchHasEmptyRows() throws Exception {
		// The query's filter on the description picks exactly these three objects.
		for (String name : new String[] { "Paged 1", "Paged 2", "Paged 3" }) {
			ok(send(ADMIN, "POST", "/contents", "{\"name\":\"" + name + "\",\"typeDefinitionId\":\"SOXIssue\",\"description\":\"paged\"}"));
		}
		// URLEncoder escapes the brackets, quotes and spaces so the whole query fits in the q
		// parameter.
		String query = "/query?pageSize=2&q=" + URLEncoder.encode("SELECT [SOXIssue].[Name] FROM [SOXIssue]"
				+ " WHERE [SOXIssue].[Description] = 'paged' ORDER BY [SOXIssue].[Name]", StandardCharsets.UTF_8);

		JsonNode first = ok(send(ADMIN, "GET", query, null));
		// With pageSize 2, three matches give two rows here and one on the next page.
		assertEquals(2, first.get("rows").size());
		String next = null;
		for (JsonNode link : first.get("links")) {
			// Keeps the href of the link whose rel is next, and null if there is none.
			next = "next".equals(link.get("rel").asText()) ? link.get("href").asText() : next;
		}
		// send appends the path to base, so a slash is placed before the href.
		JsonNode second = ok(send(ADMIN, "GET", "/" + next, null));
		assertEquals(1, second.get("rows").size());
		// The query orders by name, so the single row on the second page is the third name.
		assertEquals("Paged 3", second.get("rows").get(0).get("fields").get("field").get(0).get("value").asText());

		// replace changes only the description literal, since pageSize does not contain the word;
		// a query with no match must still give rows as an empty array, not a missing field.
		JsonNode none = ok(send(ADMIN, "GET", query.replace("paged", "unmatched"), null));
		assertTrue(none.get("rows").isArray() && none.get("rows").isEmpty(), none.toString());
	}

	@Test
	void aJsonDocumentDownloadsItsContent() throws Exception {
		String type = null;
		// Looks the document type up by name and uses its id as typeDefinitionId, where
		// createIssue passed a type name.
		for (JsonNode t : ok(send(ADMIN, "GET", "/types", null))) {
			type = "SOXDocument".equals(t.get("name").asText()) ? t.get("id").asText() : type;
		}
		// The file content travels Base64-encoded in contentDefinition's children field, with the
		// json extension and a JSON media type.
		String content = Base64.getEncoder().encodeToString("{\"k\":\"v1\"}".getBytes(StandardCharsets.UTF_8));
		String id = ok(send(ADMIN, "POST", "/contents", "{\"name\":\"data.json\",\"typeDefinitionId\":\"" + type + "\","
				+ "\"fileTypeDefinition\":{\"fileExtension\":\"json\"},\"contentDefinition\":{\"attribute\":"
				+ "{\"type\":\"application/json\"},\"children\":\"" + content + "\"}}")).get("id").asText();

		HttpResponse<String> download = send(ADMIN, "GET", "/contents/" + id + "/document", null, "Accept", "*/*");
		assertEquals(200, download.statusCode());
		assertEquals("{\"k\":\"v1\"}", download.body());
	}

	@Test
	void migrationProcessesAreListedByStatus() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the zip stream in try-with-resources finishes the archive before toByteArray
		// reads it.
		try (ZipOutputStream entries = new ZipOutputStream(zip)) {
			entries.putNextEntry(new ZipEntry("om-filter.xml"));
			entries.write("<filter/>".getBytes(StandardCharsets.UTF_8));
			entries.putNextEntry(new ZipEntry("ObjectManager.properties"));
			entries.write("source=test".getBytes(StandardCharsets.UTF_8));
		}
		try {
			// Built directly rather than through send, because the body is binary and send only
			// takes a string.
			HttpRequest export = HttpRequest.newBuilder(URI.create(base + "/environmentmigration/export/filtered"))
					.header("Accept", "application/json").header("Content-Type", "application/octet-stream")
					.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(ADMIN.getBytes(StandardCharsets.UTF_8)))
					.POST(HttpRequest.BodyPublishers.ofByteArray(zip.toByteArray())).build();
			JsonNode started = ok(CLIENT.send(export, HttpResponse.BodyHandlers.ofString()));
			// The export's status number is reused as the filter of the process listing.
			int status = started.get("status").asInt();

			JsonNode same = ok(send(ADMIN, "GET", "/environmentmigration/process?status=" + status, null));
			assertTrue(same.toString().contains("\"name\":\"filtered\""), same.toString());
			// The export has already finished by the time its response arrives.
			assertEquals("Finished", started.get("statusName").asText());

			// Two processes are created directly in the process store, and a log entry is added to
			// the first, to test status names without running an export.
			long running = ProcessStore.create(100, "still running", "", null, null).getProcessId().getId();
			ProcessStore.log(new ProcessId(running), 8, "working", 10, null, null, null);
			long stopped = ProcessStore.create(100, "stopped", "", null, null).getProcessId().getId();
			// Terminating a process answers 204, after which that process is listed as stopped by
			// a user.
			assertEquals(204, send(ADMIN, "POST", "/processes/" + stopped + "?action=terminate", null).statusCode());
			assertEquals("Running", ok(send(ADMIN, "GET", "/environmentmigration/process/" + running, null)).get("statusName").asText());
			assertEquals("Stopped by a user", ok(send(ADMIN, "GET", "/environmentmigration/process/" + stopped, null)).get("statusName").asText());
			// Filtering on a different status must leave out the finished export.
			JsonNode other = ok(send(ADMIN, "GET", "/environmentmigration/process?status=" + (status + 1), null));
			assertTrue(!other.toString().contains("\"name\":\"filtered\""), other.toString());
		} finally {
			// Deletes the environment-migration tree deepest first; reverse order empties each
			// directory before it is deleted.
			Files.walk(Path.of("environment-migration")).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@Test
	void aFolderIsRenamedWithoutNamingItsParent() throws Exception {
		// The first folder listed serves as the parent of the new one.
		String root = ok(send(ADMIN, "GET", "/folders", null)).get(0).get("id").asText();
		String id = ok(send(ADMIN, "POST", "/folders", "{\"name\":\"Drafts\",\"parentFolderId\":\"" + root + "\"}")).get("id").asText();

		// The PUT body carries only the new name, with no parent folder id.
		assertEquals("Old drafts", ok(send(ADMIN, "PUT", "/folders/" + id, "{\"name\":\"Old drafts\"}")).get("name").asText());
	}

	@Test
	void badInputIsABadRequest() throws Exception {
		String id = createIssue("Missing evidence");

		// "template" in place of an id, an unknown association direction, an unknown action, an
		// unparseable date, a PUT with no body and a due date that is not a date all give 400.
		assertEquals(400, send(ADMIN, "GET", "/contents/template", null).statusCode());
		assertEquals(400, send(ADMIN, "GET", "/contents/" + id + "?includeAssociations=SIDEWAYS", null).statusCode());
		assertEquals(400, send(ADMIN, "POST", "/processes/1?action=stop", null).statusCode());
		assertEquals(400, send(ADMIN, "GET", "/processes?createdOnBegin=yesterday", null).statusCode());
		assertEquals(400, send(ADMIN, "PUT", "/configuration/currencies/USD", null).statusCode());
		assertEquals(400, send(ADMIN, "POST", "/contents", "{\"name\":\"Undated\",\"typeDefinitionId\":\"SOXIssue\","
				+ "\"fields\":{\"field\":[{\"name\":\"OPSS-Iss:Due Date\",\"dataType\":\"DUE_DATE\",\"value\":\"soon\"}]}}").statusCode());
	}
}
