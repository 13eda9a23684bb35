/*
 * Checks the classifier admin endpoints end to end. A PUT to updateConfig saves a classifier named
 * risk, classifierList then lists it and fetchConfig returns what was saved. The three requests
 * share one admin session, and the later checks rely on the state the save leaves behind.
 */
package com.ibm.openpages.components.classifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class ClassifierControllerTest {

    @Test
    void aClassifierSavedOnItsAdminPageIsListedAndReadBack() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        // The save is a changing request, so the session token and the request's token parameter
        // are given the same value.
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        ObjectMapper json = new ObjectMapper();

        // The path value risk becomes the classifier's id, as the list check below shows. The name
        // in the body is its display name, and the empty fields array saves it with no fields.
        ComponentsWeb.mvc().perform(put("/classifier/updateConfig/{name}", "risk")
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session)
                .contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Risk classifier\",\"description\":\"Sorts risks\",\"classifierType\":\"NLC\",\"fields\":[]}"))
                .andExpect(status().isOk());

        String body = ComponentsWeb.mvc().perform(get("/classifier/classifierList").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The list comes back under a data key, each entry an object with id and name.
        List<?> classifiers = (List<?>) json.readValue(body, Map.class).get("data");
        // after the classifier the seed ships
        assertEquals(2, classifiers.size(), body);
        // Checking index 1 needs the list to come back in a fixed order, with the saved classifier
        // second.
        assertEquals("risk", ((Map<?, ?>) classifiers.get(1)).get("id"), body);
        assertEquals("Risk classifier", ((Map<?, ?>) classifiers.get(1)).get("name"), body);

        body = ComponentsWeb.mvc().perform(get("/classifier/fetchConfig/{name}", "risk").session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // fetchConfig returns the configuration at the top level, unlike the config wrapper of the
        // classifiers endpoint in AppConfigMetadataTest.
        assertEquals("Sorts risks", json.readValue(body, Map.class).get("description"), body);
    }
}
