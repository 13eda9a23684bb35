/*
 * Exercises the questionnaire REST endpoints through the shared MockMvc dispatcher, signed in as
 * the administrator. Each test first creates its own object through the Java API, using a service
 * factory read from the same HTTP session the dispatcher sees. It then issues GET or PUT on
 * /questionnaire/{id} and parses the JSON answer into an untyped Map. PUT requests carry the
 * Struts token parameter with the value stored in the session beforehand; the GET-only test sets
 * no token. The tests cover a plain read and save, a save that adds a section under a temporary
 * id, and a 400 answer for an object that is not a questionnaire template.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IMetaDataService;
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

class QuestionnaireControllerTest {

    /**
     * One Jackson 1 mapper serves all tests; answers are read as raw maps, so keys are checked as
     * plain strings.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Builds an object of the named type with the given name and no parent, then saves it. The
     * saved resource is returned so callers can use its server-assigned id in URLs.
     */
    private static IGRCObject create(IServiceFactory api, String name, String type) {
        IResourceService resources = api.createResourceService();
        IMetaDataService metadata = api.createMetaDataService();
        return resources.saveResource(resources.getResourceFactory().createGRCObject(name, metadata.getType(type)));
    }

    @Test
    void aTemplateIsReadAsAQuestionnaireAndSavedBack() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        // The PUT below sends this same value as the org.apache.struts.taglib.html.TOKEN
        // parameter, so the session and the request hold matching tokens.
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IGRCObject template = create(ServiceFactory.getServiceFactory(ComponentsWeb.request(session)), "Supplier survey",
                "QuestionnaireTemplate");

        String body = ComponentsWeb.mvc().perform(get("/questionnaire/{id}", template.getId().toString()).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        Map<?, ?> read = JSON.readValue(body, Map.class);
        // Every assertion passes the whole body as its message, so a failure shows what the server
        // answered.
        assertEquals(template.getId().toString(), read.get("id"), body);
        assertEquals("Supplier survey", read.get("title"), body);
        // A newly created template is expected to report the status "inAuthoring".
        assertEquals("inAuthoring", read.get("status"), body);

        // The save sends only lastModifiedDate 0 and no changes; success is judged solely by the
        // answer having no errorType.
        body = ComponentsWeb.mvc().perform(put("/questionnaire/{id}", template.getId().toString())
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session)
                .contentType(MediaType.APPLICATION_JSON).content("{\"lastModifiedDate\":0}").accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertNull(JSON.readValue(body, Map.class).get("errorType"), body);
    }

    @Test
    void aSaveListingCommentsBeforeANewSectionSavesTheSection() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IGRCObject template = create(ServiceFactory.getServiceFactory(ComponentsWeb.request(session)), "Exit survey",
                "QuestionnaireTemplate");

        // An empty comments array comes ahead of the sections. The section uses "phantom-1", a
        // client-side temporary id, with operation add, and changedNames names the fields to
        // apply.
        String changes = "{\"lastModifiedDate\":0,\"comments\":[],\"sections\":[{\"id\":\"phantom-1\",\"operation\":\"add\","
                + "\"title\":\"General\",\"order\":1,\"changedNames\":[\"title\",\"order\"]}]}";
        String body = ComponentsWeb.mvc().perform(put("/questionnaire/{id}", template.getId().toString())
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session)
                .contentType(MediaType.APPLICATION_JSON).content(changes).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        Map<?, ?> saved = JSON.readValue(body, Map.class);
        assertNull(saved.get("errorText"), body);
        // The first returned section carries previousId equal to the temporary id; that is how a
        // client matches its placeholder to the saved object.
        assertEquals("phantom-1", ((Map<?, ?>) ((List<?>) saved.get("sections")).get(0)).get("previousId"), body);
    }

    @Test
    void anObjectThatIsNoQuestionnaireAnswersAnEmptyQuestionnaireWithTheError() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        // SOXIssue is not a questionnaire template type. No token is stored because this test only
        // reads.
        IGRCObject issue = create(ServiceFactory.getServiceFactory(ComponentsWeb.request(session)), "Late survey", "SOXIssue");

        String body = ComponentsWeb.mvc().perform(get("/questionnaire/{id}", issue.getId().toString()).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isBadRequest()).andReturn().getResponse()
                .getContentAsString();
        Map<?, ?> read = JSON.readValue(body, Map.class);
        assertEquals("error", read.get("errorType"), body);
        // The error text must name the offending type, here "SOXIssue".
        assertEquals(true, String.valueOf(read.get("errorText")).contains("SOXIssue"), body);
    }
}
