/*
 * Checks that a business entity created under a parent through POST /object/id can be found by the
 * path parent-name/child-name through the association lookup, and that its description reads back
 * as plain text. create posts the JSON with the form token and an XMLHttpRequest header and
 * returns the new resourceId, which later calls use. The test stores the token in the session
 * before the first create call.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

/**
 * Business entities made in the UI are filed in a folder of their own below their parent's, so the association
 * lookup by path finds a child entity; its fields read as text.
 */
class EntityFoldersTest {

    /**
     * Used only to parse response bodies, so it can be shared.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Requires 201 Created; any other status fails the calling test before the id is read.
     */
    private static String create(MockHttpSession session, String json) throws Exception {
        String body = ComponentsWeb.mvc().perform(post("/object/id").param("org.apache.struts.taglib.html.TOKEN", "t0k3n")
                .session(session).header("X-Requested-With", "XMLHttpRequest").contentType(MediaType.APPLICATION_JSON)
                .content(json)).andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
        return (String) JSON.readValue(body, Map.class).get("resourceId");
    }

    @Test
    void aChildEntityIsFoundByItsPathBelowItsParent() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        String typeId = api.createMetaDataService().getType("SOXBusEntity").getId().toString();
        // A field key is the field id, a dot, then the type id; for example, field id 12 and type
        // id 34 give 12.34.
        String name = api.createMetaDataService().getField("Name").getId() + "." + typeId;
        String description = api.createMetaDataService().getField("Description").getId() + "." + typeId;

        String parent = create(session, "{\"contentTypeId\":\"" + typeId + "\",\"" + name + "\":\"Westland\"}");
        // The parent key takes the resourceId from the first create, so the two calls must run in
        // this order.
        String child = create(session, "{\"contentTypeId\":\"" + typeId + "\",\"" + name + "\":\"Westland Coast\",\""
                + description + "\":\"the coastal offices\",\"parent\":\"" + parent + "\"}");

        // The path is the parent's name, a slash, then the child's name.
        String body = ComponentsWeb.mvc().perform(get("/association/contentTypeId/{id}", typeId).param("path", "Westland/Westland Coast")
                .session(session).accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString();
        assertEquals(child, JSON.readValue(body, Map.class).get("id"), body);

        // split takes a regex, so the dot is escaped; element 0 is the field id without the type
        // id.
        String[] fieldIds = description.split("\\.");
        // The body is compared as raw text, not as JSON.
        assertEquals("the coastal offices", ComponentsWeb.mvc().perform(get("/field/{id}/{ptId}", child, fieldIds[0]).session(session))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }
}
