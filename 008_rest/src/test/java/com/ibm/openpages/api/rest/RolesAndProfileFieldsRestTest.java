package com.ibm.openpages.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.wink.server.internal.servlet.RestServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Through the REST application: a role given to a user on an entity opens its issues to the user; the fields of a
 * profile's view; an application permission asked for by an unknown name.
 */
class RolesAndProfileFieldsRestTest {

	private static final String ADMIN = "OpenPagesAdministrator:OpenPages.Admin1";
	private static final String PLAIN_USER = "jsmith:J.Smith.2024";

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/grc/api");
		context.addFilter(new FilterHolder(new RestApplicationTest.BasicSignIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
		ServletHolder rest = context.addServlet(RestServlet.class, "/*");
		rest.setInitParameter("javax.ws.rs.Application", RestApplication.class.getName());
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + connector.getLocalPort() + "/grc/api";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> send(String user, String method, String path, String json) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/json")
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)))
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		if (json != null) {
			request.header("Content-Type", "application/json");
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static JsonNode ok(HttpResponse<String> response) throws Exception {
		assertEquals(200, response.statusCode(), response.body());
		return JSON.readTree(response.body());
	}

	private static String create(String name, String type, String parentId) throws Exception {
		String body = "{\"name\":\"" + name + "\",\"typeDefinitionId\":\"" + type + "\""
				+ (parentId == null ? "" : ",\"primaryParentId\":\"" + parentId + "\"") + "}";
		return ok(send(ADMIN, "POST", "/contents", body)).get("id").asText();
	}

	@Test
	void anIssueOwnerOnAnEntityReadsItsIssuesAndNoOthers() throws Exception {
		String north = create("RPR-North", "SOXBusEntity", null);
		String northIssue = create("RPR-N-Issue", "SOXIssue", north);
		String southIssue = create("RPR-S-Issue", "SOXIssue", create("RPR-South", "SOXBusEntity", null));
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/" + northIssue, null).statusCode());

		String role = "/security/users/jsmith/roles?role=Issue%20Owner&context=" + north;
		assertEquals(200, send(ADMIN, "POST", role, null).statusCode());
		assertEquals("RPR-N-Issue", ok(send(PLAIN_USER, "GET", "/contents/" + northIssue, null)).get("name").asText());
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/" + southIssue, null).statusCode());

		assertEquals(200, send(ADMIN, "DELETE", role, null).statusCode());
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/" + northIssue, null).statusCode());
	}

	@Test
	void aViewListsTheFieldsOfItsType() throws Exception {
		JsonNode fields = ok(send(ADMIN, "GET", "/configuration/profiles/fields?profile=Default&type=SOXIssue&view=Detail", null));
		assertEquals("Name", fields.get(0).get("name").asText());
		boolean hasStatus = false;
		for (JsonNode field : fields) {
			hasStatus |= "OPSS-Iss:Status".equals(field.get("name").asText());
		}
		assertTrue(hasStatus, fields.toString());
	}

	@Test
	void anUnknownApplicationPermissionIsNotFound() throws Exception {
		assertEquals("All/Files/Lock", ok(send(ADMIN, "GET", "/security/permissions/"
				+ URLEncoder.encode("All/Files/Lock", StandardCharsets.UTF_8), null)).get("fullName").asText());
		HttpResponse<String> unknown = send(ADMIN, "GET", "/security/permissions/No%20Such%20Permission", null);
		assertEquals(500, unknown.statusCode());
		assertTrue(unknown.body().contains("The object No Such Permission was not found."), unknown.body());
	}
}
