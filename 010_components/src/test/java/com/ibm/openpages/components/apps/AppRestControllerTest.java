/*
 * Checks the reloadConfig pages that the deck and loss event apps render into the
 * validationResults view, reading the ModelAndView MockMvc returns rather than any HTML. One test
 * signs in as a plain user to see the refusal. The other, as admin, sees the heading over
 * configuration warnings and the message after a reload with no issues.
 */
package com.ibm.openpages.components.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.i18n.I18NClient;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

class AppRestControllerTest {

    @Test
    void aReloadByAUserWhoIsNoAdministratorOnlyShowsTheNoPermissionMessage() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);

        ModelAndView page = ComponentsWeb.mvc().perform(get("/deck/reloadConfig").session(session))
                .andExpect(status().isOk()).andReturn().getModelAndView();

        assertEquals("validationResults", page.getViewName());
        // A refused reload is not flagged as a configuration error; the refusal travels only as
        // displayMessage.
        assertEquals(false, page.getModel().get("hasConfigError"));
        // The expected text comes from the same I18NClient lookup for this session's request, so
        // the check doesn't depend on the user's locale.
        assertEquals(I18NClient.getApplicationText("deck.exception.reloadConfig.no.permission", ComponentsWeb.request(session)),
                page.getModel().get("displayMessage"));
    }

    @Test
    void theConfigurationChecksHeadingFitsWarningsAndItsSuccessTextFitsAReload() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        ModelAndView warnings = ComponentsWeb.mvc().perform(get("/lossevent/reloadConfig").session(session))
                .andExpect(status().isOk()).andReturn().getModelAndView();
        assertEquals(true, warnings.getModel().get("hasConfigError"));
        // Here the heading is compared as literal English text, so this assertion depends on the
        // English resources.
        assertEquals("Issues found in the configuration:", warnings.getModel().get("errorDetails"));
        // The issues under the heading must be non-empty, so the loss event configuration in the
        // test data needs at least one warning.
        assertFalse(((List<?>) warnings.getModel().get("deckConfigIssues")).isEmpty());

        // The deck reload in the same admin session is expected to find no issues.
        ModelAndView reloaded = ComponentsWeb.mvc().perform(get("/deck/reloadConfig").session(session))
                .andExpect(status().isOk()).andReturn().getModelAndView();
        assertEquals(false, reloaded.getModel().get("hasConfigError"));
        assertEquals("No issues were found in the configuration.", reloaded.getModel().get("displayMessage"));
    }
}
