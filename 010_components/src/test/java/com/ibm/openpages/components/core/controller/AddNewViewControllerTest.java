/*
 * Drives the add-new screens through the mock MVC of ComponentsWeb, with a signed-in session per
 * test and no state shared between tests. One test loads the add-new page for a type and passes
 * the view name from its model to the view-name lookup, so both endpoints must agree on the
 * creation view. Another reads the administrator's add-new type list as JSON and checks that one
 * type is absent. The third checks that a creation-view lookup for a signature type leaves the
 * default parent empty.
 */
package com.ibm.openpages.components.core.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class AddNewViewControllerTest {

    @Test
    void theAddNewPageNamesTheCreationViewOfTheType() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);

        Map<String, Object> page = ComponentsWeb.mvc().perform(get("/jspview/addNew").param("objectType", "SOXIssue").session(session))
                .andExpect(status().isOk()).andReturn().getModelAndView().getModel();
        // hasError is compared to Boolean false, not checked for absence, so a model without the
        // key also fails; the error message becomes the failure text.
        assertEquals(false, page.get("hasError"), String.valueOf(page.get("errorMessage")));

        // The view name comes from the first request's model, so this passes only if the name
        // chosen by addNew resolves to itself in the lookup.
        String body = ComponentsWeb.mvc().perform(get("/view/name").param("viewName", (String) page.get("viewName"))
                .param("typeName", "SOXIssue").param("viewType", "Creation").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertEquals(page.get("viewName"), new ObjectMapper().readValue(body, Map.class).get("name"), body);
    }

    @Test
    void theAddNewWizardOffersNoBuiltInExcludedType() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        String body = ComponentsWeb.mvc().perform(get("/types/addnew").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The body is parsed as a list, and the cast assumes each entry is a JSON object with a
        // name key.
        assertFalse(new ObjectMapper().readValue(body, List.class).stream()
                .anyMatch(type -> "SOXProject".equals(((Map<?, ?>) type).get("name"))), body);
    }

    @Test
    void aSignatureWithNoParentToSignOffGetsNoDefaultParent() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);

        String body = ComponentsWeb.mvc().perform(get("/view/name").param("viewName", "Add New").param("typeName", "SOXSignature")
                .param("viewType", "Creation").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // assertNull passes when the key is missing and also when it is present with a null value.
        assertNull(new ObjectMapper().readValue(body, Map.class).get("defaultParentObjectTypeId"), body);
    }
}
