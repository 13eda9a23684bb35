/*
 * Drives an assessment through its lifecycle over the REST endpoints. The API creates an asset, a
 * questionnaire template and a program linked to both. A GET on /process/type/210 for the program
 * starts a process, whose id is then read once. The asset's new child assessment is then moved on
 * with a Submit transition. The transitions helper reads the offered transitions before and after
 * the PUT, so the test checks that the first offer changes from Submit to Reopen.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class LRPFProgressControllerTest {

    /**
     * Shared by the helper and the test to parse response bodies into untyped maps and lists.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Returns the JSON array from GET /transitions/{id} as a raw list and fails unless the status
     * is 200. Callers cast each element to a map and read its name.
     */
    private static List<?> transitions(MockHttpSession session, String id) throws Exception {
        return JSON.readValue(ComponentsWeb.mvc().perform(get("/transitions/{id}", id).session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(), List.class);
    }

    @Test
    void launchingAProgramGivesItsAssetAnAssessmentWhoseStageOffersItsTransitions() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IMetaDataService metadata = api.createMetaDataService();
        IGRCObject asset = resources.saveResource(resources.getResourceFactory().createGRCObject("Riverside Plant",
                metadata.getType("SOXBusEntity")));
        IGRCObject template = resources.saveResource(resources.getResourceFactory().createGRCObject("Plant survey",
                metadata.getType("QuestionnaireTemplate")));
        IGRCObject program = resources.getResourceFactory().createGRCObject("Plant program", metadata.getType("Program"));
        ((IEnumField) program.getField("OPSS-Program:Lifecycle"))
                .setEnumValue(metadata.getField("OPSS-Program:Lifecycle").getEnumValue("2Stage"));
        ((IDateField) program.getField("OPSS-Program:AssessmentDueDate")).setValue(new Date(System.currentTimeMillis() + 86400000L));
        program = resources.saveResource(program);
        // The empty list goes in the second argument and the template and asset ids in the third,
        // linking both to the program. The program is saved first, and the returned copy supplies
        // the id.
        resources.associate(program.getId(), new ArrayList<Id>(),
                Arrays.asList(template.getId(), asset.getId()));

        String body = ComponentsWeb.mvc().perform(get("/process/type/210").param("objectId", program.getId().toString())
                .session(session)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String processId = (String) JSON.readValue(body, Map.class).get("processId");
        body = ComponentsWeb.mvc().perform(get("/process/{id}", processId).session(session)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        // The process is read only once, so it must already report completion. Jackson reads the
        // JSON number as an Integer, which equals the boxed 100 here, whereas a 100.0 in the body
        // would not.
        assertEquals(100, JSON.readValue(body, Map.class).get("pctComplete"), body);

        List<IAssociationNode> children = resources.getGRCObject(asset.getPath(), IncludeAssociations.CHILD).getChildren();
        // Exactly one child is expected: the launch must add a single assessment under the asset,
        // of type QuestionnaireAssessment.
        assertEquals(1, children.size());
        assertEquals("QuestionnaireAssessment", children.get(0).getType().getName());
        String assessment = children.get(0).getId().toString();

        // Only the first offered transition is checked, both before and after the Submit PUT.
        assertEquals("Submit", ((Map<?, ?>) transitions(session, assessment).get(0)).get("name"));
        ComponentsWeb.mvc().perform(put("/transitions/{id}", assessment)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .content("{\"transition\":\"Submit\",\"comment\":\"All answered\"}").accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk());
        assertEquals("Reopen", ((Map<?, ?>) transitions(session, assessment).get(0)).get("name"));
    }
}
