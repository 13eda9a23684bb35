/*
 * Checks that a PUT to the locale endpoint with an id in the path and an empty JSON body is
 * answered with 400 and leaves the signed-in user's locale as it was. The user's locale is read
 * back through the security service after the request, so the assertion sees whatever that request
 * stored.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class I18nControllerTest {

    @Test
    void anUnknownLocaleIsRefusedAndTheUserKeepsTheirs() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD);
        // The same value is sent below as the token request parameter, so the session attribute
        // and the parameter agree.
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        ISecurityService security = ServiceFactory.getServiceFactory(ComponentsWeb.request(session)).createSecurityService();

        ComponentsWeb.mvc().perform(put("/i18n/locale/{id}", "987654321")
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .content("{}").accept(MediaType.APPLICATION_JSON)).andExpect(status().isBadRequest());

        // Nothing here sets the locale, so this relies on USER starting at Locale.US.
        assertEquals(Locale.US, security.getUser(ComponentsWeb.USER).getLocale());
    }
}
