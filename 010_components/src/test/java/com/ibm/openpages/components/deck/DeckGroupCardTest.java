/*
 * Checks group assignment on the deck. The administrator creates two groups and adds the
 * loss-event app user to only one of them. That user then files one loss event assigned to each
 * group name. The deck read with the user's session must list the card of the group the user
 * belongs to and not the other. The groups are set up before the events so that both assignee
 * names refer to groups that already exist.
 */
package com.ibm.openpages.components.deck;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.security.GroupInfo;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

/** A card assigned to a group is on the deck of the group's members only. */
class DeckGroupCardTest {

    @Test
    void aCardAssignedToAGroupIsOnItsMembersDeck() throws Exception {
        ISecurityService security = ServiceFactory.getServiceFactory(ComponentsWeb.request(
                ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD))).createSecurityService();
        // createGroup returns the new group, so the member is added in the same statement; the
        // second group gets no members.
        security.createGroup(new GroupInfo("DeckGroupMembers")).addMember(security.getUser("LossEventUser"));
        security.createGroup(new GroupInfo("DeckGroupOthers"));
        MockHttpSession session = ComponentsWeb.signIn("LossEventUser", "LossEvent.Entry1");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        lossEvent(api, "Flooded basement", "DeckGroupMembers");
        lossEvent(api, "Lost server key", "DeckGroupOthers");

        // Cards are reduced to their Name values so the checks run on a plain list, which also
        // serves as the failure message.
        List<Object> names = new ArrayList<Object>();
        Map<?, ?> deck = new ObjectMapper().readValue(ComponentsWeb.mvc().perform(get("/deck/card").session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
        for (Object card : (List<?>) deck.get("cards")) {
            names.add(((Map<?, ?>) card).get("Name"));
        }
        assertTrue(names.contains("Flooded basement"), names.toString());
        // The test checks both that one card is present and that the other is absent, so a deck
        // showing every loss event fails.
        assertFalse(names.contains("Lost server key"), names.toString());
    }

    /**
     * Puts the given user or group name in the assignee field and saves; the caller does not need
     * the saved object.
     */
    private static void lossEvent(IServiceFactory api, String name, String assignee) {
        IResourceService resources = api.createResourceService();
        IGRCObject event = resources.getResourceFactory().createGRCObject(name, api.createMetaDataService().getType("LossEvent"));
        ((IStringField) event.getField("OPLC-Std:LCAssignee")).setValue(assignee);
        resources.saveResource(event);
    }
}
