/*
 * Checks that the configuration metadata endpoint, asked for JSON by a signed-in administrator,
 * answers 200 with a fields list whose first entry is named rcaUrl.
 */
package com.ibm.openpages.integration.rca.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class RCAImportConfigMetadataTest {

    @Test
    void theConfigurationFormGetsTheFieldsOfTheConfiguration() throws Exception {
        String body = ComponentsWeb.mvc().perform(get("/rca/fetchConfigMetadata")
                .session(ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD)).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        // A body with no fields key fails here with a NullPointerException, and an empty list
        // fails with IndexOutOfBoundsException, before the assertion runs.
        Map<?, ?> first = (Map<?, ?>) ((List<?>) new ObjectMapper().readValue(body, Map.class).get("fields")).get(0);
        // The whole body is the failure message, so a wrong first field shows every field.
        assertEquals("rcaUrl", first.get("name"), body);
    }
}
