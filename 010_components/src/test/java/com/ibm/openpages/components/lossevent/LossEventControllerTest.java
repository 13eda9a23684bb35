/*
 * Checks the loss-event entry app with its enable setting switched on as a system property. An
 * anonymous session that loads the app page ends up signed in as the app's user, and that session
 * then creates a loss event through POST /lossevent/object/id. The object is read back with an
 * administrator session to check its name, primary parent and creator. The property is cleared in
 * a finally block so it does not carry over into other tests, such as the one that expects the app
 * to be disabled.
 */
package com.ibm.openpages.components.lossevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.util.HttpContext;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

class LossEventControllerTest {

    /**
     * Key of the enable setting, set as a system property for the length of the test.
     */
    private static final String ENABLE = "/OpenPages/Applications/Infrequent User App/Loss Event Entry/Enable";

    @Test
    void theAppSignsInAsItsUserAndFilesANewLossEventUnderItsDefaultParent() throws Exception {
        System.setProperty(ENABLE, "true");
        try {
            // A fresh session with no sign-in, so the user name checked below can only come from
            // the app loader.
            MockHttpSession session = new MockHttpSession();
            ModelAndView page = ComponentsWeb.mvc().perform(get("/jspview/appLoader/lossevent").session(session))
                    .andExpect(status().isOk()).andReturn().getModelAndView();
            assertEquals("addNewApp", page.getViewName());
            // Expects hasError to be missing or null, not false as other pages report it.
            assertEquals(null, page.getModel().get("hasError"), String.valueOf(page.getModel().get("errorMessage")));
            assertEquals("LossEventUser", HttpContext.getOpenpagesSession(ComponentsWeb.request(session)).getUserName());

            IServiceFactory admin = ServiceFactory.getServiceFactory(
                    ComponentsWeb.request(ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD)));
            String type = admin.createMetaDataService().getType("LossEvent").getId().toString();
            // The parent is fetched by its path, and its id is named explicitly in the create
            // body.
            IGRCObject parent = admin.createResourceService().getGRCObject(
                    "/_op_sox/Project/Default/BusinessEntity/Loss Events/Loss Events.txt");
            // A field key in the create body is the field id, a dot, then the type id; changedIds
            // lists the same key.
            String name = admin.createMetaDataService().getField("Name").getId() + "." + type;
            String created = ComponentsWeb.mvc().perform(post("/lossevent/object/id").session(session).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"contentTypeId\":\"" + type + "\",\"parent\":\"" + parent.getId() + "\",\"" + name
                            + "\":\"Forged invoice\",\"changedIds\":[\"" + name + "\"]}"))
                    .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();

            IGRCObject event = admin.createResourceService().getGRCObject(
                    new Id((String) new ObjectMapper().readValue(created, Map.class).get("resourceId")));
            assertEquals("Forged invoice", event.getName());
            // getPrimaryParent returns an Id, which is compared to the parent's Id.
            assertEquals(parent.getId(), event.getPrimaryParent());
            assertEquals("LossEventUser", event.getCreator().getName());
        } finally {
            System.clearProperty(ENABLE);
        }
    }
}
