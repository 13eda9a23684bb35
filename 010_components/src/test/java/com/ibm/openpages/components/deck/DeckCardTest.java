/*
 * Exercises the deck endpoints end to end against the configuration the platform ships: reloading
 * and checking it, fetching it as JSON, validating and saving edited copies, and reading cards and
 * their widgets. Requests that change data send a form token parameter whose value the test also
 * places in the session. The helpers putConfig, objectConfig and question move through the JSON
 * config as nested maps and lists, and lossEvent creates the objects the cards show. The test that
 * saves a changed configuration puts the fetched one back in a finally block, so later tests see
 * the shipped deck.
 */
package com.ibm.openpages.components.deck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.admin.configuration.ConfigIssue;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

/** The to-do deck on the configuration the platform ships: its check and save, a card's detail, update (its lifecycle moving the card's stage) and widget. */
@SuppressWarnings("unchecked")
class DeckCardTest {

    /**
     * One mapper is shared by all tests and only parses and writes plain maps and lists.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The card tests sign in as this user and assign each loss event they create to it, so the
     * cards land on its deck and not the administrator's.
     */
    private static final String APP_USER = "LossEventUser";

    @Test
    void theShippedConfigurationPassesItsCheck() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        ModelAndView page = ComponentsWeb.mvc().perform(get("/deck/reloadConfig").session(session))
                .andExpect(status().isOk()).andReturn().getModelAndView();

        // Compared to Boolean false, so a missing hasConfigError key fails; the list of issues is
        // the failure message.
        assertEquals(false, page.getModel().get("hasConfigError"), String.valueOf(page.getModel().get("deckConfigIssues")));
        // The expected text comes from the same localisation call with the same request, so the
        // check does not depend on the language.
        assertEquals(I18NClient.getApplicationText("deck.exception.reloadConfig.success", ComponentsWeb.request(session)),
                page.getModel().get("displayMessage"));
    }

    @Test
    void theFetchedConfigurationChecksAndSavesAndTheDeckShowsTheSavedOneWhileAQuestionOnNoFieldIsAnIssue() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        // Gives the session the same value that putConfig sends as the token parameter.
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        String fetched = ComponentsWeb.mvc().perform(get("/deck/fetchConfig").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String success = I18NClient.getApplicationText("deck.exception.reloadConfig.success", ComponentsWeb.request(session));
        // The unchanged fetched text must pass validation, so fetch and validate use the same JSON
        // shape.
        assertEquals(success, putConfig(session, "validateConfig", fetched).getModel().get("displayMessage"));

        // Each edit starts from a fresh parse of the fetched text, so the bad field set here never
        // reaches the copy saved below.
        Map<String, Object> noField = JSON.readValue(fetched, Map.class);
        // Points the first question of the Triage stage at a field LossEvent does not have; the
        // problem must come back as the first issue in the model, since putConfig still requires
        // status 200.
        question(noField, "Triage").put("systemName", "OPSS-LossEvent:No Such Field");
        List<?> issues = (List<?>) putConfig(session, "validateConfig", JSON.writeValueAsString(noField)).getModel().get("deckConfigIssues");
        assertEquals("There is no field OPSS-LossEvent:No Such Field on LossEvent.", ((ConfigIssue) issues.get(0)).getMessage());

        // Appends the Resolution field to the fields of the first widget of the first object
        // config, the details widget read below.
        Map<String, Object> changed = JSON.readValue(fetched, Map.class);
        ((List<Object>) ((Map<?, ?>) ((List<?>) objectConfig(changed).get("widgetList")).get(0)).get("fields")).add("OPSS-LossEvent:Resolution");
        // The try starts before the save, so the finally block restores the fetched configuration
        // even when the save or a later assertion fails.
        try {
            assertEquals(success, putConfig(session, "updateConfig", JSON.writeValueAsString(changed)).getModel().get("displayMessage"));
            MockHttpSession user = ComponentsWeb.signIn(APP_USER, "LossEvent.Entry1");
            // The loss event is created after the new configuration is saved, so its card is read
            // with the changed widget list.
            String id = lossEvent(ServiceFactory.getServiceFactory(ComponentsWeb.request(user)), "Cracked window").getId().toString();
            Map<?, ?> widget = JSON.readValue(ComponentsWeb.mvc().perform(get("/deck/cardWidget/{id}", id).session(user)
                    .param("objectType", "LossEvent").param("widgetName", "details").param("resourceId", id)
                    .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
            // The appended field is expected at index 3, which holds only if the details widget
            // lists three fields before it and keeps list order.
            assertEquals("OPSS-LossEvent:Resolution", ((Map<?, ?>) ((List<?>) widget.get("fields")).get(3)).get("name"), widget.toString());
        } finally {
            // Saves the original fetched text again, leaving the shipped deck for the tests that
            // follow.
            putConfig(session, "updateConfig", fetched);
        }
    }

    @Test
    void aCardOffersItsStageTransitionWithItsQuestionAndSavesTheAnswerUnlessTheStageChangedThenMovesOn() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(APP_USER, "LossEvent.Entry1");
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        String id = lossEvent(api, "Burst pipe in the archive").getId().toString();
        // This field id must appear as the card's first action question, and it is the id the
        // update body answers.
        String resolutionId = api.createMetaDataService().getField("OPSS-LossEvent:Resolution").getId().toString();

        Map<?, ?> card = JSON.readValue(ComponentsWeb.mvc().perform(get("/deck/card/{id}", id).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
        // A new loss event starts in Triage, where the first action is Submit and its question is
        // Resolution.
        assertEquals("Triage", card.get("LCStage.label"));
        assertEquals("Submit", ((Map<?, ?>) ((List<?>) card.get("actions")).get(0)).get("name"));
        assertEquals(resolutionId, ((Map<?, ?>) ((List<?>) card.get("actionQuestions")).get(0)).get("id"));

        // Template with two slots: the stage label the client believes the card is in, and the
        // answer to the Resolution question.
        String update = "{\"actionType\":\"Submit\",\"lcStageLabel\":\"%s\",\"actionQuestions\":[{\"id\":\"" + resolutionId
                + "\",\"displayType\":\"Text\",\"answer\":\"%s\"}]}";
        // Claims the card is in Review while it is still in Triage, so the request must fail with
        // 400; the later check that Resolution holds the second answer shows that this answer was
        // not stored.
        ComponentsWeb.mvc().perform(put("/deck/card/{id}", id)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON).content(String.format(update, "Review", "Too early")))
                .andExpect(status().isBadRequest());
        // With the correct stage label, the answer is stored and Submit is applied.
        ComponentsWeb.mvc().perform(put("/deck/card/{id}", id)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON).content(String.format(update, "Triage", "Water pumped out")))
                .andExpect(status().isOk());

        // Read back through the resource API rather than the deck, so the stored fields are
        // checked directly.
        IGRCObject saved = api.createResourceService().getGRCObject(new com.ibm.openpages.api.metadata.Id(id));
        assertEquals("Water pumped out", ((IStringField) saved.getField("OPSS-LossEvent:Resolution")).getValue());
        // The transition field records the action taken and the stage field the resulting stage:
        // Submit moves Triage to Review.
        assertEquals("Submit", ((IEnumField) saved.getField("OPLC-LossEvent:LCTransition")).getEnumValue().getName());
        assertEquals("Review", ((IEnumField) saved.getField("OPLC-LossEvent:LCStage")).getEnumValue().getName());
        // Reloading the card shows that the offered actions follow the new stage, with Close first
        // in Review.
        Map<?, ?> next = JSON.readValue(ComponentsWeb.mvc().perform(get("/deck/card/{id}", id).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
        assertEquals("Close", ((Map<?, ?>) ((List<?>) next.get("actions")).get(0)).get("name"));
    }

    @Test
    void theDetailsWidgetGivesTheCardsFieldsUnderItsTitle() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(APP_USER, "LossEvent.Entry1");
        String id = lossEvent(ServiceFactory.getServiceFactory(ComponentsWeb.request(session)), "Stolen laptop").getId().toString();

        Map<?, ?> widget = JSON.readValue(ComponentsWeb.mvc().perform(get("/deck/cardWidget/{id}", id).session(session)
                .param("objectType", "LossEvent").param("widgetName", "details").param("resourceId", id)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);

        // The title is compared to the localised label for the request's locale.
        assertEquals(I18NClient.getApplicationText("deck.label.widget.details", ComponentsWeb.request(session)), widget.get("title"));
        Map<?, ?> name = (Map<?, ?>) ((List<?>) widget.get("fields")).get(0);
        // Only the start of the first field's value is compared with the given name.
        assertTrue(name.get("value").toString().startsWith("Stolen laptop"), widget.toString());
    }

    /**
     * Sends the config JSON by PUT to /deck/validateConfig or /deck/updateConfig with the form
     * token and requires status 200 whatever the check finds, so issues come back in the model and
     * not as an error status.
     */
    private static ModelAndView putConfig(MockHttpSession session, String operation, String config) throws Exception {
        return ComponentsWeb.mvc().perform(put("/deck/" + operation)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON).content(config)).andExpect(status().isOk()).andReturn().getModelAndView();
    }

    /**
     * Assumes LossEvent is the first entry of objects; every path through the config starts here.
     */
    private static Map<String, Object> objectConfig(Map<String, Object> config) {
        return (Map<String, Object>) ((List<?>) config.get("objects")).get(0);
    }

    /** The first question field of the stage. */
    private static Map<String, Object> question(Map<String, Object> config, String stage) {
        // stageMap is keyed by stage label, for example Triage.
        Map<?, ?> stages = (Map<?, ?>) ((Map<?, ?>) objectConfig(config).get("lifecycle")).get("stageMap");
        // An unknown stage makes stages.get return null, and the following get call then throws a
        // NullPointerException.
        Map<?, ?> questions = (Map<?, ?>) ((List<?>) ((Map<?, ?>) stages.get(stage)).get("questionFieldLists")).get(0);
        return (Map<String, Object>) ((List<?>) questions.get("fields")).get(0);
    }

    /** A loss event assigned to the loss-event app's user, who may file them (the administrator's deck stays as it is). */
    private static IGRCObject lossEvent(IServiceFactory api, String name) {
        IResourceService resources = api.createResourceService();
        IGRCObject event = resources.getResourceFactory().createGRCObject(name, api.createMetaDataService().getType("LossEvent"));
        ((IStringField) event.getField("OPLC-Std:LCAssignee")).setValue(APP_USER);
        // Returns the result of saveResource, not the unsaved object, so callers get the stored
        // object with its id.
        return resources.saveResource(event);
    }
}
