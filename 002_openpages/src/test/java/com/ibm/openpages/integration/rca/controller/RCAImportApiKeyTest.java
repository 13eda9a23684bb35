package com.ibm.openpages.integration.rca.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.web.ComponentsWeb;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class RCAImportApiKeyTest {

    private static final String TOKEN = "rca-key-t0k3n";

    @Test
    void theImportSignsInToTheServiceWithTheApiKeyInClear() throws Exception {
        List<String> authorizations = new CopyOnWriteArrayList<>();
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = "{\"rcaPagedList\":{\"list\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        service.start();
        try {
            MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
            session.setAttribute("org.apache.struts.action.TOKEN", TOKEN);
            RCAImportConfig config = new RCAImportConfig();
            config.setRcaUrl("http://localhost:" + service.getAddress().getPort());
            config.setRcaApiKey("clear-api-key");
            config.setRcaOrganizationId("42");
            ComponentsWeb.mvc().perform(put("/rca/updateConfig").session(session).header("X-Requested-With", "XMLHttpRequest")
                    .param("org.apache.struts.taglib.html.TOKEN", TOKEN).contentType(MediaType.APPLICATION_JSON)
                    .content(new ObjectMapper().writeValueAsString(config))).andExpect(status().isOk());

            ComponentsWeb.mvc().perform(post("/process/type/260").session(session).header("X-Requested-With", "XMLHttpRequest")
                    .param("org.apache.struts.taglib.html.TOKEN", TOKEN)).andExpect(status().isOk());

            assertTrue(!authorizations.isEmpty());
            for (String authorization : authorizations) {
                assertEquals("Api clear-api-key", authorization);
            }
        } finally {
            service.stop(0);
        }
    }
}
