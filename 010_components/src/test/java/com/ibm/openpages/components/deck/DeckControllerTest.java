/*
 * Checks that a loss event created through the resource API and assigned to the administrator
 * comes back from GET /deck/card as the only card on that user's deck. The same signed-in session
 * both creates the object and asks for the deck, so the assignee and the deck owner are the same
 * user.
 */
package com.ibm.openpages.components.deck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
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

class DeckControllerTest {

    @Test
    void anIssueAssignedToTheUserIsACardOfTheDeck() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IGRCObject issue = resources.getResourceFactory().createGRCObject("Badge reader offline",
                api.createMetaDataService().getType("LossEvent"));
        ((IStringField) issue.getField("OPLC-Std:LCAssignee")).setValue(ComponentsWeb.ADMIN);
        // The saved copy is kept because its id is the one the card must report.
        issue = resources.saveResource(issue);

        String body = ComponentsWeb.mvc().perform(get("/deck/card").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        Map<?, ?> deck = new ObjectMapper().readValue(body, Map.class);
        List<?> cards = (List<?>) deck.get("cards");
        // Exactly one card is expected, so any other object already assigned to the administrator
        // makes this fail.
        assertEquals(1, cards.size(), body);
        assertEquals(issue.getId().toString(), ((Map<?, ?>) cards.get(0)).get("id"), body);
        assertEquals("Badge reader offline", ((Map<?, ?>) cards.get(0)).get("Name"), body);
        // Jackson parses a small JSON number as an Integer, so it compares equal to the boxed
        // literal 1.
        assertEquals(1, deck.get("totalTodoObjectsNumber"), body);
    }
}
