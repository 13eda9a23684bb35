/*
 * Checks, through MockMvc, the handling that runs around the controllers: sign-in checks, the
 * session token check on changing requests and the headers added to signed-in AJAX reads. Without
 * a session, a page request is redirected to the log-on page under its context path, while an
 * XMLHttpRequest gets 401. A change whose token differs from the session's gets 401 and ends the
 * session. In the copy case the target profile's view is left as it was.
 */
package com.ibm.openpages.components.common.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class CommonModelDataInterceptorTest {

    @Test
    void withoutSignInAPageIsSentToTheLogOnAndAnAjaxCallFails() throws Exception {
        // With no session and no X-Requested-With header this counts as a page request. The /grc
        // context path comes back in the redirect target.
        ComponentsWeb.mvc().perform(get("/grc/object/id/1").contextPath("/grc")
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isFound()).andExpect(redirectedUrl("/grc/log.on.do"));
        // The X-Requested-With header alone marks the call as AJAX, which gets 401 instead of a
        // redirect.
        ComponentsWeb.mvc().perform(get("/object/id/1").header("X-Requested-With", "XMLHttpRequest")
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isUnauthorized());
    }

    @Test
    void anAjaxChangeWithoutTheSessionsTokenEndsTheSession() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");

        // The parameter value other differs from the session's t0k3n, the case that must be
        // refused.
        ComponentsWeb.mvc().perform(put("/actors/recent/add").session(session).header("X-Requested-With", "XMLHttpRequest")
                .param("org.apache.struts.taglib.html.TOKEN", "other").contentType(MediaType.APPLICATION_JSON).content("{}")
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isUnauthorized());
        // The mismatch ends the session as well as failing the request.
        assertTrue(session.isInvalid());
    }

    @Test
    void aPlainFormChangeWithoutTheSessionsTokenEndsTheSessionAndChangesNothing() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        // The target profile's Detail view id is read before the request, so the test can show the
        // refused copy changed nothing.
        ContentTypeId entity = MetadataCache.getContentType("SOXBusEntity").getContentTypeId();
        ObjectProfile source = ObjectProfileCache.getProfile("Default");
        ObjectProfile target = ObjectProfileCache.getProfile("Questionnaires");
        Object before = target.getObjectType(entity).getView("Detail").getViewId();

        // Asks to copy the Detail view of SOXBusEntity from the Default profile to the profile
        // given in ids. The form post carries no token parameter and no X-Requested-With header.
        ComponentsWeb.mvc().perform(post("/view/" + source.getObjectType(entity).getView("Detail").getViewId() + "/profile/"
                + source.getObjectProfileId() + "/objectType/SOXBusEntity/copy").session(session)
                .contentType(MediaType.APPLICATION_FORM_URLENCODED).param("ids", target.getObjectProfileId().toString())
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isUnauthorized());
        assertTrue(session.isInvalid());
        // The target still holds the same Detail view id it had before the refused copy.
        assertEquals(before, target.getObjectType(entity).getView("Detail").getViewId());
    }

    @Test
    void aSignedInAjaxReadIsNotCachedAndHasNoXssFilter() throws Exception {
        MockHttpServletResponse response = ComponentsWeb.mvc().perform(get("/reportingPeriod/list")
                .header("X-Requested-With", "XMLHttpRequest").session(ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD))
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse();

        // A max-age of 0 stops browsers from reusing a cached copy of this read.
        assertEquals("max-age=0", response.getHeader("Cache-Control"));
        // The value 0 turns off the browser's XSS filter for this response.
        assertEquals("0", response.getHeader("X-XSS-Protection"));
    }
}
