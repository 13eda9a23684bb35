/*
 * Checks how documents are named. When the same file is uploaded twice as multipart to /object/id,
 * the second copy gets a name with a bracketed counter. When a document is renamed through PUT
 * /objects/{id}, the stored path keeps the original extension. upload sends the file with its
 * create data as a request parameter and returns the raw response text, which the test searches as
 * a string.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/** A file uploaded twice is stored under a second name; a file renamed in the UI keeps its extension. */
class FileNamesTest {

    /**
     * Parameter name under which each changing request sends the form token; the test stores the
     * same value as a session attribute.
     */
    private static final String TOKEN = "org.apache.struts.taglib.html.TOKEN";

    private static String upload(MockHttpSession session, String typeId) throws Exception {
        return ComponentsWeb.mvc().perform(multipart("/object/id").file(new MockMultipartFile("uploadedfile", "audit plan.txt",
                "text/plain", "plan".getBytes(StandardCharsets.UTF_8))).param("createData", "{\"contentTypeId\":\"" + typeId + "\"}")
                .param(TOKEN, "t0k3n").session(session)).andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
    }

    @Test
    void aSecondUploadIsRenamedAndARenamedFileKeepsItsExtension() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        String typeId = api.createMetaDataService().getType("SOXDocument").getId().toString();

        String first = upload(session, typeId);
        String second = upload(session, typeId);
        // The second upload of audit plan.txt must come back as audit plan [1].txt, with the
        // counter placed before the extension.
        assertTrue(second.contains("\"updatedName\":\"audit plan [1].txt\""), second);

        // Pulls the digits of resourceId out of the first response with a regex instead of parsing
        // JSON; (?s) lets .* span line breaks, and a body without the pattern would be returned
        // whole.
        String id = first.replaceAll("(?s).*\"resourceId\":\"(\\d+)\".*", "$1");
        String nameField = api.createMetaDataService().getField("Name").getId() + "." + typeId;
        // The new name is sent without an extension.
        ComponentsWeb.mvc().perform(put("/objects/{id}", id).param(TOKEN, "t0k3n").session(session)
                .header("X-Requested-With", "XMLHttpRequest").contentType(MediaType.APPLICATION_JSON)
                .content("{\"contentTypeId\":\"" + typeId + "\",\"" + nameField + "\":\"audit plan 2024\"}")
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk());
        String path = api.createResourceService().getGRCObject(new Id(id)).getPath();
        // The stored path must end with the new name followed by the .txt of the uploaded file.
        assertTrue(path.endsWith("/audit plan 2024.txt"), path);
    }
}
