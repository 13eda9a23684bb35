/*
 * Launches an assessment for a new asset from a program linked to the seeded Vendor Review
 * template, then posts a multipart upload against the assessment's first question. The question id
 * is read from the questionnaire JSON. The file is sent with a modelData JSON field and the token.
 * The reply's JSON is then unwrapped from its textarea, and the saved attachment is checked both
 * in that reply and through the API.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/** A file uploaded as the attachment of a question of an assessment launched from the seeded template. */
class QuestionnaireAttachmentUploadTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Stored in the session and sent back as the token parameter with the upload, so both carry
     * the same value.
     */
    private static final String TOKEN = "upload-t0k3n";

    @Test
    void anUploadedFileIsAttachedToTheQuestionAndAnsweredAsTheSavedQuestionnaire() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", TOKEN);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IMetaDataService metadata = api.createMetaDataService();
        // Fetched by path rather than created, so the template must already exist there.
        IGRCObject template = resources.getGRCObject("/_op_sox/Project/Default/ICDocumentation/Questionnaire Templates/Vendor Review.txt");
        IGRCObject asset = resources.saveResource(resources.getResourceFactory().createGRCObject("Quay Office",
                metadata.getType("SOXBusEntity")));
        IGRCObject program = resources.getResourceFactory().createGRCObject("Quay program", metadata.getType("Program"));
        ((IEnumField) program.getField("OPSS-Program:Lifecycle"))
                .setEnumValue(metadata.getField("OPSS-Program:Lifecycle").getEnumValue("2Stage"));
        ((IDateField) program.getField("OPSS-Program:AssessmentDueDate")).setValue(new Date(System.currentTimeMillis() + 86400000L));
        program = resources.saveResource(program);
        resources.associate(program.getId(), new ArrayList<Id>(), Arrays.asList(template.getId(), asset.getId()));
        // Only the status of the launch is checked. The assessment is then taken to be the asset's
        // first child.
        ComponentsWeb.mvc().perform(get("/process/type/210").param("objectId", program.getId().toString()).session(session))
                .andExpect(status().isOk());
        String assessment = resources.getGRCObject(asset.getPath(), IncludeAssociations.CHILD).getChildren().get(0).getId().toString();
        // Takes the id of the first entry in the questions array. This GET's status is not
        // asserted, so a failed read surfaces as a parse or cast error.
        String question = (String) ((Map<?, ?>) ((List<?>) JSON.readValue(ComponentsWeb.mvc().perform(get("/questionnaire/{id}", assessment)
                .session(session).accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString(), Map.class)
                .get("questions")).get(0)).get("id");

        // multipart builds a POST. The file part is named uploadedfile, and modelData carries the
        // question id, the text and the add operation as one JSON string.
        String body = ComponentsWeb.mvc().perform(multipart("/questionnaire/{id}", assessment)
                .file(new MockMultipartFile("uploadedfile", "contract.txt", "text/plain", "Signed 2026".getBytes(StandardCharsets.UTF_8)))
                .param("modelData", "{\"questionId\":\"" + question + "\",\"text\":\"Signed contract\",\"operation\":\"add\"}")
                .param("org.apache.struts.taglib.html.TOKEN", TOKEN).session(session))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(body.startsWith("<textarea>") && body.endsWith("</textarea>"), body);
        // Strips the 10-character opening tag and the 11-character closing tag. A reply of
        // "<textarea>{}</textarea>" has length 23, giving substring(10, 12), which is "{}".
        Map<?, ?> saved = JSON.readValue(body.substring("<textarea>".length(), body.length() - "</textarea>".length()), Map.class);
        assertNull(saved.get("errorText"), body);
        // The first attachment in the reply must point back at the question and keep the uploaded
        // file name.
        Map<?, ?> attachment = (Map<?, ?>) ((List<?>) saved.get("attachments")).get(0);
        assertEquals(question, attachment.get("questionId"), body);
        assertEquals("contract.txt", attachment.get("filename"), body);
        // The attachment id from the reply loads the stored object, whose description must equal
        // the text sent in modelData.
        assertEquals("Signed contract", resources.getGRCObject(new Id((String) attachment.get("id"))).getDescription());
    }
}
