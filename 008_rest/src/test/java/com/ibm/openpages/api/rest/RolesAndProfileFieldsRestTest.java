/*
 * Reuses RestApplicationTest's embedded server and its send and ok helpers, starting and stopping
 * the server around this class. It checks that a role granted on one business entity lets a plain
 * user read that entity's issues, but not another entity's, until the role is revoked. It also
 * checks that a profile view lists its type's fields, and how a permission asked for by an unknown
 * name fails.
 */
package com.ibm.openpages.api.rest;

import static com.ibm.openpages.api.rest.RestApplicationTest.ok;
import static com.ibm.openpages.api.rest.RestApplicationTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Through the REST application: a role given to a user on an entity opens its issues to the user; the fields of a
 * profile's view; an application permission asked for by an unknown name.
 */
class RolesAndProfileFieldsRestTest {

	/**
	 * Same user:password values as RestApplicationTest, whose constants are private.
	 */
	private static final String ADMIN = "OpenPagesAdministrator:OpenPages.Admin1";
	private static final String PLAIN_USER = "jsmith:J.Smith.2024";

	@BeforeAll
	static void start() throws Exception {
		RestApplicationTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		RestApplicationTest.stop();
	}

	/**
	 * A null parentId leaves primaryParentId out of the body; otherwise the new object is placed
	 * under that parent.
	 */
	private static String create(String name, String type, String parentId) throws Exception {
		String body = "{\"name\":\"" + name + "\",\"typeDefinitionId\":\"" + type + "\""
				+ (parentId == null ? "" : ",\"primaryParentId\":\"" + parentId + "\"") + "}";
		return ok(send(ADMIN, "POST", "/contents", body)).get("id").asText();
	}

	@Test
	void anIssueOwnerOnAnEntityReadsItsIssuesAndNoOthers() throws Exception {
		// Two separate entities, each with one issue, so access can be seen to follow only the
		// entity the role names.
		String north = create("RPR-North", "SOXBusEntity", null);
		String northIssue = create("RPR-N-Issue", "SOXIssue", north);
		String southIssue = create("RPR-S-Issue", "SOXIssue", create("RPR-South", "SOXBusEntity", null));
		// Before any role is granted, the plain user is refused with 403.
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/" + northIssue, null).statusCode());

		// The role name is escaped with %20 by hand, and context carries the entity id the role
		// applies to.
		String role = "/security/users/jsmith/roles?role=Issue%20Owner&context=" + north;
		assertEquals(200, send(ADMIN, "POST", role, null).statusCode());
		assertEquals("RPR-N-Issue", ok(send(PLAIN_USER, "GET", "/contents/" + northIssue, null)).get("name").asText());
		// The role on the north entity opens nothing under the south one.
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/" + southIssue, null).statusCode());

		// DELETE on the same URL revokes the role, and the read is refused again.
		assertEquals(200, send(ADMIN, "DELETE", role, null).statusCode());
		assertEquals(403, send(PLAIN_USER, "GET", "/contents/" + northIssue, null).statusCode());
	}

	@Test
	void aViewListsTheFieldsOfItsType() throws Exception {
		// The detail view of the issue type is expected to list Name first.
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
		// URLEncoder turns the slashes into %2F, so the full name travels as one path segment.
		assertEquals("All/Files/Lock", ok(send(ADMIN, "GET", "/security/permissions/"
				+ URLEncoder.encode("All/Files/Lock", StandardCharsets.UTF_8), null)).get("fullName").asText());
		HttpResponse<String> unknown = send(ADMIN, "GET", "/security/permissions/No%20Such%20Permission", null);
		// An unknown permission comes back as 500 with a not-found message in the body, not as
		// 404.
		assertEquals(500, unknown.statusCode());
		assertTrue(unknown.body().contains("The object No Such Permission was not found."), unknown.body());
	}
}
