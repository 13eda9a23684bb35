/*
 * Checks how failed requests become responses. An AJAX call gets a status code and a JSON error
 * body, and a request that accepts HTML first gets the error wrapped in a body element. A missing
 * parameter gives a bad request, and an oversized upload a message naming the limit.
 */
package com.ibm.openpages.components.common.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.web.ComponentsWeb;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class ExceptionResolverTest {

    /**
     * Signed in once per test, since JUnit creates a new test instance for each test method.
     */
    private final MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);

    @Test
    void anUnknownViewIsNotFoundAndTheErrorIsJson() throws Exception {
        String body = ComponentsWeb.mvc().perform(get("/view/name").param("viewName", "No such view").param("typeName", "SOXRisk")
                .session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isNotFound()).andReturn().getResponse().getContentAsString();

        Map<?, ?> error = new ObjectMapper().readValue(body, Map.class);
        // The status field holds the HttpStatus enum name, such as NOT_FOUND, not the numeric code
        // 404.
        assertEquals("NOT_FOUND", error.get("status"), body);
    }

    @Test
    void aPageRequestGetsTheErrorInsideABody() throws Exception {
        // Accept lists text/html before JSON, which picks the wrapped form. No status is asserted
        // here, only the shape of the body.
        String body = ComponentsWeb.mvc().perform(get("/object/id/987654321").session(session)
                .header("Accept", "text/html, application/json")).andReturn().getResponse().getContentAsString();

        // The JSON object sits between body tags, and its last member is an error key whose value
        // is error.
        assertTrue(body.startsWith("<body>{") && body.endsWith(", \"error\": \"error\"}</body>"), body);
    }

    @Test
    void aMissingRequiredParameterIsABadRequest() throws Exception {
        // viewName is left out on purpose; its absence alone must yield 400.
        ComponentsWeb.mvc().perform(get("/view/name").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isBadRequest());
    }

    @Test
    void anUploadOverTheLimitSaysSoWithTheLimit() throws Exception {
        // The header declares 101 MB while the content is only a closing boundary, so the size
        // check reads the declared length, not the bytes sent.
        String body = ComponentsWeb.mvc().perform(post("/object/id").session(session).contentType("multipart/form-data; boundary=b")
                .header("Content-Length", 101L * 1024 * 1024).content("--b--\r\n"))
                .andReturn().getResponse().getContentAsString();

        // The expected English text names the 100 MB limit, one MB below the declared size.
        assertTrue(body.contains("\"message\":\"The file is too large: a file may have at most 100 MB.\""), body);
    }
}
