/*
 * Signs in as a loss-event user, then finds the "Loss Category" field in that user's object
 * profile for the LossEvent type. The classifier URL is built from the field id and the profile
 * object type id. classify sends the text as the input query parameter and reads the JSON answer.
 * The test checks two cases: padded text is trimmed and gets an empty labels list, and blank text
 * gets a refusal message.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class WatsonNLCControllerTest {

    @Test
    void theSeededClassifierFieldClassifiesAnInputAndRefusesAnEmptyOne() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn("LossEventUser", "LossEvent.Entry1");
        ProfileObjectType lossEvent = AdminClient.getObjectProfile(ComponentsWeb.request(session))
                .getObjectType(MetadataCache.getContentType("LossEvent").getContentTypeId());
        // The loop keeps the last field named "Loss Category". If none matches, category stays
        // null and building the path throws NullPointerException.
        PropertyTypeField category = null;
        for (PropertyTypeField field : lossEvent.getFields()) {
            if (field.getName().equals("Loss Category")) {
                category = field;
            }
        }
        String path = "/classifier/profileFieldId/" + category.getFieldId() + "/profileObjectTypeId/" + lossEvent.getObjectTypeId();

        Map<?, ?> result = classify(session, path, "  Water from a burst pipe soaked the archive ");
        // The input is echoed back with its leading two spaces and trailing space removed.
        assertEquals("Water from a burst pipe soaked the archive", result.get("input"));
        assertEquals(Collections.emptyList(), result.get("labels"));

        // A single space counts as empty input. The refusal still comes with status 200, since
        // classify asserts isOk.
        assertEquals("Cannot classify empty input", classify(session, path, " ").get("message"));
    }

    /**
     * Asserts 200 and returns the body as an untyped map.
     */
    private static Map<?, ?> classify(MockHttpSession session, String path, String input) throws Exception {
        return new ObjectMapper().readValue(ComponentsWeb.mvc().perform(get(path).session(session).param("input", input)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
    }
}
