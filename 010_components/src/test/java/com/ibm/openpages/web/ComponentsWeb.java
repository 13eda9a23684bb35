package com.ibm.openpages.web;

import com.openpages.apps.common.api.ApiUtils;
import com.openpages.apps.common.util.SessionUtil;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/** The components' dispatcher (made once) and signed-in HTTP sessions for tests. */
public final class ComponentsWeb {

    public static final String ADMIN = "OpenPagesAdministrator";
    public static final String ADMIN_PASSWORD = "OpenPages.Admin1";
    public static final String USER = "jsmith";
    public static final String USER_PASSWORD = "J.Smith.2024";

    private static MockMvc mvc;

    private ComponentsWeb() {
    }

    public static synchronized MockMvc mvc() {
        if (mvc == null) {
            AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
            context.setServletContext(new MockServletContext());
            context.register(ComponentsWebConfig.class);
            context.refresh();
            mvc = MockMvcBuilders.webAppContextSetup(context).build();
        }
        return mvc;
    }

    /** Signs in as the web layer does: the app session goes into the HTTP session, where the API's factory reads it. */
    public static MockHttpSession signIn(String user, String password) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        ApiUtils.putServiceFactoryInSession(request, new MockHttpServletResponse(),
                SessionUtil.createSession(user, password, "op", false, request));
        return (MockHttpSession) request.getSession();
    }

    /** A request in the given HTTP session, for calls made outside the dispatcher. */
    public static MockHttpServletRequest request(MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        return request;
    }
}
