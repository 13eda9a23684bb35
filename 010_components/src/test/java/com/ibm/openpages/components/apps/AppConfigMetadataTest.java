/*
 * Uses MockMvc and an admin session from ComponentsWeb to check that the loss event and classifier
 * config metadata endpoints list their form fields, and that a classifier configuration reads back
 * as stored and saves. Each test signs in again. The helper fieldNames turns a metadata response
 * into the list of its fields' name values.
 */
package com.ibm.openpages.components.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class AppConfigMetadataTest {

    @Test
    void theLossEventAndClassifierFormsGetTheFieldsOfTheirConfigurations() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        // Only membership is checked, so other fields, or a change in their order, don't fail this
        // test.
        assertTrue(fieldNames(session, "/lossevent/fetchConfigMetadata").contains("locales"));
        assertTrue(fieldNames(session, "/classifier/fetchConfigMetadata").contains("classifierType"));
    }

    @Test
    void aClassifiersConfigurationReadsAsTheClassItsFoldersMetadataNames() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        String body = ComponentsWeb.mvc().perform(get("/classifiers/lossCategory/config").session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        // The classifiers endpoint wraps the configuration under a config key. Reading into Map
        // yields nested JSON objects as maps, hence the cast.
        Map<?, ?> config = (Map<?, ?>) new ObjectMapper().readValue(body, Map.class).get("config");
        // The body is passed as the failure message, so a mismatch prints the whole response.
        assertEquals("Enumeration", config.get("classifierType"), body);
    }

    @Test
    void aNewClassifierConfigurationSaves() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        // The save below is a changing request: it sends the session's token back as a request
        // parameter. CommonModelDataInterceptorTest shows a mismatch ending the session with 401.
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");

        ComponentsWeb.mvc().perform(put("/classifiers/riskLevel/updateConfig")
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session)
                .contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Risk level\",\"classifierType\":\"Enumeration\",\"fields\":[]}"))
                .andExpect(status().isOk());

        // Reading back after the save, in the same session, shows the name stored for riskLevel is
        // the one just sent.
        String body = ComponentsWeb.mvc().perform(get("/classifiers/riskLevel/config").session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertEquals("Risk level", ((Map<?, ?>) new ObjectMapper().readValue(body, Map.class).get("config")).get("name"), body);
    }

    /**
     * Performs the GET, expects 200 and collects the name of each entry of the response's fields
     * array, in response order.
     */
    private static List<Object> fieldNames(MockHttpSession session, String path) throws Exception {
        String body = ComponentsWeb.mvc().perform(get(path).session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        List<Object> names = new ArrayList<>();
        // Each entry of fields is read as a JSON object. A field with no name adds null to the
        // list.
        for (Object field : (List<?>) new ObjectMapper().readValue(body, Map.class).get("fields")) {
            names.add(((Map<?, ?>) field).get("name"));
        }
        return names;
    }
}
