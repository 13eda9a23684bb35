/*
 * Checks single-object endpoints against objects made through the API: reading a saved risk by id,
 * refusing a create whose Name is blank, answering an unknown id with 404, listing the views of a
 * type, and describing a field's dependency. Each test signs in on its own session. Only the POST
 * test puts a token in the session and sends it back as a parameter; the GETs send none.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class ObjectControllerTest {

    @Test
    void getObjectReturnsTheObjectCreatedThroughTheApi() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IGRCObject risk = resources.getResourceFactory().createGRCObject("Late filing",
                api.createMetaDataService().getType("SOXRisk"));
        // The risk is filed in the Risk folder of the default project before saving. The copy
        // returned by saveResource supplies the id the GET uses.
        risk.setParentFolder(resources.getFolder("/_op_sox/Project/Default/Risk"));
        risk.setDescription("Filings reach the regulator after the deadline.");
        risk = resources.saveResource(risk);

        String body = ComponentsWeb.mvc().perform(get("/object/id/{id}", risk.getId().toString()).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        Map<?, ?> json = new ObjectMapper().readValue(body, Map.class);
        assertEquals(risk.getId().toString(), json.get("id"));
        assertEquals("Late filing", json.get("name"));
        assertEquals("SOXRisk", json.get("contentTypeName"));
        // containsValue looks only at the top-level values of the JSON object, so the description
        // must come back as a direct property, under any key.
        assertTrue(json.containsValue("Filings reach the regulator after the deadline."), body);
    }

    @Test
    void anObjectWithABlankNameIsRefused() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        String typeId = api.createMetaDataService().getType("SOXIssue").getId().toString();
        // Field properties in the body are keyed as field id, a dot, then type id. With a Name
        // field id of 5 and a type id of 12, the key would be "5.12".
        String name = api.createMetaDataService().getField("Name").getId() + "." + typeId;

        // The body gives that key an empty string. The 400 response must then name the refused
        // property as "name" in relatedPropertyId.
        String body = ComponentsWeb.mvc().perform(post("/object/id").param("org.apache.struts.taglib.html.TOKEN", "t0k3n")
                .session(session).header("X-Requested-With", "XMLHttpRequest").contentType(MediaType.APPLICATION_JSON)
                .content("{\"contentTypeId\":\"" + typeId + "\",\"" + name + "\":\"\"}"))
                .andExpect(status().isBadRequest()).andReturn().getResponse().getContentAsString();

        assertEquals("name", new ObjectMapper().readValue(body, Map.class).get("relatedPropertyId"), body);
    }

    @Test
    void anUnknownObjectIdIsNotFound() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        // A GET sends no token here, and the 404 body must still be JSON carrying a status of
        // NOT_FOUND.
        String body = ComponentsWeb.mvc().perform(get("/object/id/987654321").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isNotFound()).andReturn().getResponse().getContentAsString();

        assertEquals("NOT_FOUND", new ObjectMapper().readValue(body, Map.class).get("status"), body);
    }

    @Test
    void theViewsOfAnObjectTypeOfferItsListViewSelected() throws Exception {
        // Signed in as USER rather than ADMIN, so the views listed are the ones offered to that
        // user.
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);
        String riskTypeId = ServiceFactory.getServiceFactory(ComponentsWeb.request(session)).createMetaDataService()
                .getType("SOXRisk").getId().toString();

        String body = ComponentsWeb.mvc().perform(get("/object/views/{id}", riskTypeId).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        List<?> options = new ObjectMapper().readValue(body, List.class);
        assertEquals(1, options.size(), body);
        // Jackson reads a JSON true as Boolean.TRUE, so this fails if selected is missing, false,
        // or a string.
        assertEquals(true, ((Map<?, ?>) options.get(0)).get("selected"), body);
    }

    @Test
    void aFieldWithoutADescriptionShowsItsDependencyGuidanceAsASentence() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        String body = ComponentsWeb.mvc().perform(get("/fields").param("typeName", "LossEvent").param("viewName", "Detail")
                .session(session).accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString();

        // Picks the first field named LCTransition from the response array. orElseThrow throws
        // NoSuchElementException if the view has none, which fails the test before the assertion
        // runs.
        Map<?, ?> transition = ((List<?>) new ObjectMapper().readValue(body, List.class)).stream().map(field -> (Map<?, ?>) field)
                .filter(field -> "LCTransition".equals(field.get("name"))).findFirst().orElseThrow();
        // The description must match exactly, including the two leading line breaks and the stage
        // values in the order shown.
        assertEquals("<br /><br />The values to choose from depend on LCStage (Triage, Review, Closed).", transition.get("description"));
    }
}
