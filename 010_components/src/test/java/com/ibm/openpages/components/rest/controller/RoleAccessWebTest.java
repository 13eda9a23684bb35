/*
 * Prepares data as the administrator through the Java API: two business entities, each with one
 * issue. All names start with "RAW-" so the quick filter isolates them. The Issue Owner role is
 * granted to the test user on one entity's parent folder only. Signed in as that user, the test
 * lists issues, opens the visible one and changes its description through the dispatcher, then
 * reads the stored value back with the administrator's service factory. The finally block revokes
 * the granted assignments even when an assertion fails, so later tests do not inherit the access.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

/** A user holding a role on an entity lists, opens and changes that entity's issues in the UI, and no others. */
class RoleAccessWebTest {

    @Test
    void anIssueOwnerListsOpensAndChangesTheIssuesOfTheEntity() throws Exception {
        MockHttpSession admin = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(admin));
        // "RAW-North" is the entity whose folder the user gets the role on.
        IGRCObject north = create(api, "RAW-North", "SOXBusEntity", null);
        String issue = create(api, "RAW-North Issue", "SOXIssue", north).getId().toString();
        // The south entity and its issue exist only so that the listing has an object it must
        // hide.
        create(api, "RAW-South Issue", "SOXIssue", create(api, "RAW-South", "SOXBusEntity", null));
        ISecurityService security = api.createSecurityService();
        // The role is granted on the north entity's parent folder, not on the issue itself.
        security.assignRole(security.getUser(ComponentsWeb.USER), security.getRoleTemplate("Issue Owner"), north.getParentFolder());
        // The user's session is opened after the role is granted.
        MockHttpSession user = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);
        user.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IMetaDataService metadata = api.createMetaDataService();
        String typeId = metadata.getType("SOXIssue").getId().toString();
        // A field key joins the field id and the type id with a dot; the PUT body uses keys of
        // this form for field values.
        String description = metadata.getField("Description").getId() + "." + typeId;
        try {
            // The Range header asks for items 0 to 9, the first ten rows. quickFilter "RAW-"
            // matches both issues, so visibility alone decides what is listed.
            String body = ComponentsWeb.mvc().perform(get("/objects").param("typeName", "SOXIssue").param("quickFilter", "RAW-")
                    .header("Range", "items=0-9").session(user).accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk())
                    .andReturn().getResponse().getContentAsString();
            List<Object> names = new ArrayList<Object>();
            for (Object row : new ObjectMapper().readValue(body, List.class)) {
                names.add(((Map<?, ?>) row).get("name"));
            }
            // Only the north issue may appear, even though "RAW-South Issue" also matches the
            // filter.
            assertEquals(List.of("RAW-North Issue"), names, body);

            ComponentsWeb.mvc().perform(get("/object/id/{id}", issue).session(user).accept(MediaType.APPLICATION_JSON))
                    .andExpect(status().isOk());
            ComponentsWeb.mvc().perform(put("/objects/{id}", issue)
                    .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(user).contentType(MediaType.APPLICATION_JSON)
                    .accept(MediaType.APPLICATION_JSON).content("{\"contentTypeId\":\"" + typeId + "\",\"" + description + "\":\"seen to\"}"))
                    .andExpect(status().isOk());
            // The change is read back through the administrator's service factory, not taken from
            // the user's answer.
            assertEquals("seen to", api.createResourceService().getGRCObject(new com.ibm.openpages.api.metadata.Id(issue)).getDescription());
        }
        finally {
            // Looks up every assignment of this role template for the user on that folder and
            // revokes each one.
            Iterator<IRoleAssignment> assignments = security.getRoleAssignments(security.getUser(ComponentsWeb.USER),
                    security.getRoleTemplate("Issue Owner"), north.getParentFolder());
            while (assignments.hasNext()) {
                assignments.next().revoke();
            }
        }
    }

    /**
     * Sets a primary parent only when one is given; null makes a top-level object, as for the two
     * entities.
     */
    private static IGRCObject create(IServiceFactory api, String name, String type, IGRCObject parent) {
        IResourceService resources = api.createResourceService();
        IGRCObject object = resources.getResourceFactory().createGRCObject(name, api.createMetaDataService().getType(type));
        if (parent != null) {
            object.setPrimaryParent(parent);
        }
        return resources.saveResource(object);
    }
}
