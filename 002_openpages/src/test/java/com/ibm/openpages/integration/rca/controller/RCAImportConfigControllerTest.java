/*
 * Sends requests to the RCA import configuration endpoints through the shared MockMvc. A fetch by
 * a non-administrator is refused, an update with bad values reports its issues and stores nothing,
 * and a valid update stores the API key encrypted while the config service reads it back in plain
 * text. adminSession and update share the token that the session holds and each request must send
 * back, and stored reads the configuration file directly through ResourceClient.
 */
package com.ibm.openpages.integration.rca.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.integration.rca.config.RCAImportConfigService;
import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.ConfigService;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.repository.Resource;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

class RCAImportConfigControllerTest {

    /**
     * Put into the session by adminSession and sent back as a request parameter by update; the two
     * must match.
     */
    private static final String TOKEN = "rca-t0k3n";
    private static final String CONFIG_FILE = ConfigService.CONFIG_FOLDER + "/rcaimport_config.json";

    @Test
    void fetchConfigRefusesAUserWhoIsNoAdministrator() throws Exception {
        // A signed-in non-administrator gets a bad request whose JSON body carries the refusal
        // message.
        String body = ComponentsWeb.mvc().perform(get("/rca/fetchConfig")
                .session(ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD))
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isBadRequest())
                .andReturn().getResponse().getContentAsString();

        Map<?, ?> error = new ObjectMapper().readValue(body, Map.class);
        assertTrue(((String) error.get("message")).endsWith("This operation is not allowed."), body);
    }

    @Test
    void anIncompleteConfigurationIsNotSavedAndItsIssuesAreShown() throws Exception {
        RCAImportConfig config = new RCAImportConfig();
        config.setRcaOrganizationId("not a number");
        config.setDocumentObjectType("NoSuchType");

        // Even a rejected configuration answers 200; its issues come back in the model.
        Map<String, Object> model = update(adminSession(), config);

        assertEquals(true, model.get("hasConfigError"));
        // the failed save comes first, then the missing key, the organization id and the object type
        List<?> issues = (List<?>) model.get("deckConfigIssues");
        // Four issues, each fatal.
        assertEquals(4, issues.size());
        for (Object issue : issues) {
            assertTrue(((ConfigIssue) issue).isFatal());
        }
        // Nothing of the rejected values reaches storage: the file is missing, giving "", or lacks
        // them.
        assertFalse(stored(adminSession()).contains("not a number"));
    }

    @Test
    void aSavedConfigurationKeepsItsApiKeyEncryptedAndReadsItBackPlain() throws Exception {
        MockHttpSession session = adminSession();
        RCAImportConfig config = new RCAImportConfig();
        config.setRcaApiKey("secret-api-key");
        config.setRcaOrganizationId("42");

        Map<String, Object> model = update(session, config);
        // On failure the message shows the reported issues.
        assertEquals(false, model.get("hasConfigError"), String.valueOf(model.get("deckConfigIssues")));

        String stored = stored(session);
        assertTrue(stored.contains("\"rcaOrganizationId\":\"42\""), stored);
        // The key's plain text never appears in the stored file, while the organization id does.
        assertFalse(stored.contains("secret-api-key"), stored);
        // The service reads the configuration through a request of the same session and returns
        // the key decrypted.
        RCAImportConfig read = (RCAImportConfig) new RCAImportConfigService().getConfig(ComponentsWeb.request(session));
        assertEquals("secret-api-key", read.getRcaApiKey());
    }

    /** The configuration file as stored; empty while none is. */
    private static String stored(MockHttpSession session) {
        MockHttpServletRequest request = ComponentsWeb.request(session);
        Resource file = ResourceClient.findFile(CONFIG_FILE, request);
        // A missing file gives an empty string; the bytes are decoded as UTF-8.
        return file == null ? "" : new String(ResourceClient.readFile(file, request), StandardCharsets.UTF_8);
    }

    private static MockHttpSession adminSession() {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        // The session's Struts token that update's request parameter must match.
        session.setAttribute("org.apache.struts.action.TOKEN", TOKEN);
        return session;
    }

    private static Map<String, Object> update(MockHttpSession session, RCAImportConfig config) throws Exception {
        // The XMLHttpRequest header and token parameter go with a JSON body written from the
        // configuration; a 200 is required and the model map is returned.
        return ComponentsWeb.mvc().perform(put("/rca/updateConfig").session(session).header("X-Requested-With", "XMLHttpRequest")
                .param("org.apache.struts.taglib.html.TOKEN", TOKEN).contentType(MediaType.APPLICATION_JSON)
                .content(new ObjectMapper().writeValueAsString(config)).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getModelAndView().getModel();
    }
}
