/*
 * Drives the view-copy endpoints for one view in order: init, validate, then a POST that copies
 * it. Each URL is built from the Detail view id in the Default profile, the profile id and an
 * object type name. Profiles and views are read straight from ObjectProfileCache and
 * MetadataCache, so the copy is checked in the stored profile as well as in the answers. message
 * unwraps answers that must hold exactly one target. The view captured before the copy must be
 * read before the POST, since it is compared with the view afterwards.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** A view of the default profile copied into the questionnaire profile: offered, checked, copied; refused for a type it lacks. */
class ViewCopyControllerTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Adds the session and JSON accept header and asserts 200. Even the refused copy passes this
     * check, because its outcome is reported inside the body.
     */
    private static String answer(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
        return ComponentsWeb.mvc().perform(request.session(session).accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
    }

    /**
     * Looks up the type's content type id by name, then that type's view labelled "Detail" in the
     * given profile.
     */
    private static IProfileView detail(ObjectProfile profile, String type) {
        return profile.getObjectType(MetadataCache.getContentType(type).getContentTypeId()).getView("Detail");
    }

    /**
     * Requires exactly one target, labelled "Questionnaires", and returns the first message of its
     * messages list.
     */
    private static Map<?, ?> message(String answer) throws Exception {
        List<?> targets = JSON.readValue(answer, List.class);
        assertEquals(1, targets.size(), answer);
        assertEquals("Questionnaires", ((Map<?, ?>) targets.get(0)).get("label"), answer);
        return (Map<?, ?>) ((List<?>) ((Map<?, ?>) targets.get(0)).get("messages")).get(0);
    }

    @Test
    void theDetailViewOfAnEntityIsCopiedIntoTheQuestionnaireProfileButNotThatOfAnIssue() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        ObjectProfile source = ObjectProfileCache.getProfile("Default");
        ObjectProfile target = ObjectProfileCache.getProfile("Questionnaires");
        String base = "/view/" + detail(source, "SOXBusEntity").getViewId() + "/profile/" + source.getObjectProfileId()
                + "/objectType/SOXBusEntity/copy";

        Map<?, ?> init = JSON.readValue(answer(get(base + "/init"), session), Map.class);
        assertEquals("Detail", init.get("viewLabel"));
        // The first profile offered as a copy target must be the Questionnaires profile.
        assertEquals(target.getObjectProfileId().toString(), ((Map<?, ?>) ((List<?>) init.get("profileObjectsList")).get(0)).get("id"));

        Map<?, ?> checked = message(answer(get(base + "/validate").param("ids", target.getObjectProfileId().toString()), session));
        // Validation reports a Warning for this target, and the copy below still goes ahead.
        assertEquals("Warning", checked.get("status"), String.valueOf(checked));

        IProfileView before = detail(target, "SOXBusEntity");
        Map<?, ?> copied = message(answer(post(base)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n")
                .param("ids", target.getObjectProfileId().toString()), session));
        assertEquals("Success", copied.get("status"), String.valueOf(copied));
        IProfileView after = detail(target, "SOXBusEntity");
        // A new view id shows the Detail view was replaced, while its isDefault flag is carried
        // over.
        assertNotEquals(before.getViewId(), after.getViewId());
        assertEquals(before.getIsDefault(), after.getIsDefault());

        String issue = "/view/" + detail(source, "SOXIssue").getViewId() + "/profile/" + source.getObjectProfileId()
                + "/objectType/SOXIssue/copy";
        // The same target is used with the SOXIssue view; the refusal arrives as an Error message
        // inside a 200 answer.
        Map<?, ?> refused = message(answer(post(issue)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n")
                .param("ids", target.getObjectProfileId().toString()), session));
        assertEquals("Error", refused.get("status"), String.valueOf(refused));
    }
}
