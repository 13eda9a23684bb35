/*
 * Checks that, without its enable setting, the loss-event app page still renders the addNewApp
 * view but flags an error. The expected message is looked up by its key with the same request, so
 * the check does not depend on the locale.
 */
package com.ibm.openpages.components.lossevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.util.RequestUtil;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

class LossEventViewControllerTest {

    @Test
    void theLossEventPageSaysTheAppIsNotEnabledUntilItsSettingIsOn() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

        ModelAndView page = ComponentsWeb.mvc().perform(get("/jspview/appLoader/lossevent").session(session))
                .andExpect(status().isOk()).andReturn().getModelAndView();

        assertEquals("addNewApp", page.getViewName());
        // Compared to Boolean true, so a missing key also fails.
        assertEquals(true, page.getModel().get("hasError"));
        assertEquals(RequestUtil.getMessage(ComponentsWeb.request(session), "loss.event.entry.not.enabled"),
                page.getModel().get("errorMessage"));
    }
}
