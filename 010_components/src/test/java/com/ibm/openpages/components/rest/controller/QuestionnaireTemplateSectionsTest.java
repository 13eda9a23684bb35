/*
 * Works against a template found at a fixed repository path, whose id is looked up through the
 * Java API. read fetches a questionnaire as JSON and insists on a 200 answer. titles collects each
 * element's title from one named list in order, so whole lists can be compared as strings. The
 * first test reads the template, saves a change set that adds a sub-section and a question, then
 * reads again to confirm both were stored. The second test points a new question at a section's
 * temporary id and expects a 400 answer, with the section list left as before.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

/** The seeded template with its section, sub-section and questions read, and saved with a new sub-section and question. */
class QuestionnaireTemplateSectionsTest {

    /**
     * One Jackson 1 mapper for all reads; answers become untyped maps.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Asserts a 200 status inside the helper, so a failed read stops the test here and not at a
     * later cast.
     */
    private static Map<?, ?> read(MockHttpSession session, String id) throws Exception {
        return JSON.readValue(ComponentsWeb.mvc().perform(get("/questionnaire/{id}", id).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
    }

    /**
     * If the named list is absent, the cast yields null and the loop throws NullPointerException.
     * An element with no title adds a null entry, which still takes its place in the list.
     */
    private static List<String> titles(Map<?, ?> questionnaire, String list) {
        List<String> titles = new ArrayList<String>();
        for (Object element : (List<?>) questionnaire.get(list)) {
            titles.add((String) ((Map<?, ?>) element).get("title"));
        }
        return titles;
    }

    @Test
    void aTemplateWithSectionsIsReadAndSavedWithANewSubSectionAndQuestion() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IResourceService resources = ServiceFactory.getServiceFactory(ComponentsWeb.request(session)).createResourceService();
        // The id is found by the object's full path, so this test depends on that template
        // existing in the repository.
        String id = resources.getGRCObject("/_op_sox/Project/Default/ICDocumentation/Questionnaire Templates/Vendor Review.txt")
                .getId().toString();

        Map<?, ?> template = read(session, id);
        // The message argument prints errorText, so a failed read explains itself.
        assertNull(template.get("errorText"), String.valueOf(template.get("errorText")));
        // Sections come back as one flat list, with the sub-section "Storage" after its parent
        // "Data handling".
        assertEquals("[Data handling, Storage]", titles(template, "sections").toString());
        assertEquals("[Does the vendor keep personal data?, Where is it kept?]", titles(template, "questions").toString());
        Map<?, ?> section = (Map<?, ?>) ((List<?>) template.get("sections")).get(0);
        Map<?, ?> subSection = (Map<?, ?>) ((List<?>) template.get("sections")).get(1);
        // The second section points to the first through parentSectionId, which makes it a
        // sub-section.
        assertEquals(section.get("id"), subSection.get("parentSectionId"));

        // The lastModifiedDate just read is sent back unchanged. The new section "phantom-1" is
        // placed under the first section by its real id. The new question "phantom-2" goes into
        // the existing sub-section by its real id, and displayType is listed among its changed
        // names.
        String changes = "{\"lastModifiedDate\":" + template.get("lastModifiedDate") + ",\"sections\":[{\"id\":\"phantom-1\","
                + "\"operation\":\"add\",\"title\":\"Transfers\",\"order\":2,\"parentSectionId\":\"" + section.get("id") + "\","
                + "\"changedNames\":[\"title\",\"order\"]}],\"questions\":[{\"id\":\"phantom-2\",\"operation\":\"add\","
                + "\"title\":\"Is data sent abroad?\",\"order\":3,\"sectionId\":\"" + subSection.get("id") + "\","
                + "\"displayType\":\"Text\",\"changedNames\":[\"title\",\"order\",\"displayType\"]}]}";
        Map<?, ?> saved = JSON.readValue(ComponentsWeb.mvc().perform(put("/questionnaire/{id}", id)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session)
                .contentType(MediaType.APPLICATION_JSON).content(changes).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
        assertNull(saved.get("errorText"), String.valueOf(saved.get("errorText")));
        // Only one section was sent, so the first returned section is the new one, recognised by
        // its previousId.
        Map<?, ?> newSection = (Map<?, ?>) ((List<?>) saved.get("sections")).get(0);
        assertEquals("phantom-1", newSection.get("previousId"));
        // The returned real id is resolved through the Java API to check the stored type and the
        // generated name prefix "SubSectionTemplate-".
        IGRCObject subSectionObject = resources.getGRCObject(new Id((String) newSection.get("id")));
        assertEquals("SubSectionTemplate", subSectionObject.getType().getName());
        assertTrue(subSectionObject.getName().startsWith("SubSectionTemplate-"), subSectionObject.getName());

        template = read(session, id);
        // The new title "Transfers" follows the existing two. The question is checked by
        // containment, so its position in the list does not matter.
        assertEquals("[Data handling, Storage, Transfers]", titles(template, "sections").toString());
        assertTrue(titles(template, "questions").contains("Is data sent abroad?"), titles(template, "questions").toString());
    }

    @Test
    void aRefusedSaveOfANewSubSectionAndAQuestionInItByItsTemporaryIdLeavesNoSubSection() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        String id = ServiceFactory.getServiceFactory(ComponentsWeb.request(session)).createResourceService()
                .getGRCObject("/_op_sox/Project/Default/ICDocumentation/Questionnaire Templates/Vendor Review.txt").getId().toString();
        Map<?, ?> template = read(session, id);
        Map<?, ?> section = (Map<?, ?>) ((List<?>) template.get("sections")).get(0);

        // Unlike the first test, the question's sectionId is "phantom-d", the temporary id of a
        // section added in this same request.
        String changes = "{\"lastModifiedDate\":" + template.get("lastModifiedDate") + ",\"sections\":[{\"id\":\"phantom-d\","
                + "\"operation\":\"add\",\"title\":\"Customs\",\"order\":9,\"parentSectionId\":\"" + section.get("id") + "\","
                + "\"changedNames\":[\"title\",\"order\"]}],\"questions\":[{\"id\":\"phantom-q\",\"operation\":\"add\","
                + "\"title\":\"Is data declared?\",\"order\":9,\"sectionId\":\"phantom-d\",\"displayType\":\"Text\","
                + "\"changedNames\":[\"title\",\"order\",\"displayType\"]}]}";
        String body = ComponentsWeb.mvc().perform(put("/questionnaire/{id}", id)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .content(changes).accept(MediaType.APPLICATION_JSON)).andExpect(status().isBadRequest()).andReturn().getResponse()
                .getContentAsString();
        // The error body must name the temporary id it could not place.
        assertTrue(body.contains("phantom-d"), body);
        // Section titles read before and after are equal, showing the new section was not kept.
        assertEquals(titles(template, "sections"), titles(read(session, id), "sections"));
    }
}
