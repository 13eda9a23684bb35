/*
 * Posts four keys with localeCode en_US to the key lookup endpoint and compares the returned JSON
 * object with an exact map, so it checks both the texts found and which keys are left out.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class I18nKeysTest {

    @Test
    void aKeyWithoutTextStandsForItselfOnlyWhenItLooksLikeAKey() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        String body = ComponentsWeb.mvc().perform(post("/i18n/keys")
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session)
                .contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .content("{\"keys\":[\"com.button.ok\",\"filter.operator.7\",\"Close\",\"Close file\"],\"localeCode\":\"en_US\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        // Map equality needs exactly these three entries: "Close" must come back as itself, while
        // "Close file" must be absent from the response altogether, neither mapped to itself nor
        // to null.
        Map<String, String> expected = new HashMap<>();
        expected.put("com.button.ok", "OK");
        expected.put("filter.operator.7", "contains");
        expected.put("Close", "Close");
        assertEquals(expected, new ObjectMapper().readValue(body, Map.class));
    }
}
