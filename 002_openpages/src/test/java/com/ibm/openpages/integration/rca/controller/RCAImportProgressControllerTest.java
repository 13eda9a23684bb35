package com.ibm.openpages.integration.rca.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.web.ComponentsWeb;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class RCAImportProgressControllerTest {

    private static final String TOKEN = "rca-import-t0k3n";

    /** The regulatory-content service's answers by path: one document with one obligation and one control. */
    private static final Map<String, String> SERVICE = new HashMap<>();
    static {
        SERVICE.put("/api/documents", list("document", "{\"id\":7,\"title\":\"Privacy Act\",\"identifier\":\"PA-1\",\"regulatorId\":3,"
                + "\"documentTypeId\":5,\"documentVersionGroup\":{\"documentVersionGroup\":{\"ownerId\":11,"
                + "\"categories\":[{\"documentHierarchyRelationship\":{\"hierarchyId\":101}}]}}}"));
        SERVICE.put("/api/profiles", list("user", "{\"id\":11,\"name\":\"jsmith\"}"));
        SERVICE.put("/api/regulators", list("regulator", "{\"id\":3,\"name\":\"Data Office\"}"));
        SERVICE.put("/api/hierarchies/hierarchy/documentTypes", list("hierarchyNode", "{\"id\":5,\"name\":\"Act\"}"));
        SERVICE.put("/api/hierarchies/types", list("hierarchyType", "{\"id\":1,\"name\":\"Line of Business\"}", "{\"id\":2,\"name\":\"Materiality\"}"));
        SERVICE.put("/api/hierarchies/nodes", list("hierarchyNode", "{\"id\":101,\"hierarchyTypeId\":1,\"name\":\"Retail\"}",
                "{\"id\":102,\"hierarchyTypeId\":2,\"name\":\"High\"}"));
        SERVICE.put("/api/obligations/search", list("obligation", "{\"id\":\"900\",\"documentId\":7,\"description\":\"Keep records\","
                + "\"approvalState\":\"Approved\",\"categories\":[{\"hierarchyObligationRelationship\":{\"hierarchyId\":102}}],"
                + "\"controls\":[{\"obligationControlRelationship\":{\"controlId\":55}}]}"));
        SERVICE.put("/api/controls", list("control", "{\"id\":55,\"name\":\"Records review\",\"status\":\"Active\","
                + "\"obligations\":[{\"obligationControlRelationship\":{\"obligationId\":\"900\"}}]}"));
        SERVICE.put("/api/controlcomments", list("controlComment"));
    }

    @Test
    void anImportWithTheDefaultMappingsCreatesTheMandateRequirementAndControl() throws Exception {
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            String body = SERVICE.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        service.start();
        try {
            MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
            session.setAttribute("org.apache.struts.action.TOKEN", TOKEN);
            RCAImportConfig config = new RCAImportConfig();
            config.setRcaUrl("http://localhost:" + service.getAddress().getPort());
            config.setRcaApiKey("api-key");
            config.setRcaOrganizationId("42");
            Map<String, Object> model = ComponentsWeb.mvc().perform(put("/rca/updateConfig").session(session)
                    .header("X-Requested-With", "XMLHttpRequest").param("org.apache.struts.taglib.html.TOKEN", TOKEN)
                    .contentType(MediaType.APPLICATION_JSON).content(new ObjectMapper().writeValueAsString(config)))
                    .andExpect(status().isOk()).andReturn().getModelAndView().getModel();
            assertEquals(false, model.get("hasConfigError"), String.valueOf(model.get("deckConfigIssues")));

            String started = ComponentsWeb.mvc().perform(post("/process/type/260").session(session)
                    .header("X-Requested-With", "XMLHttpRequest").param("org.apache.struts.taglib.html.TOKEN", TOKEN))
                    .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
            String processId = (String) new ObjectMapper().readValue(started, Map.class).get("processId");
            String progress = ComponentsWeb.mvc().perform(get("/process/{id}", processId).session(session)
                    .accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString();
            assertEquals(16, new ObjectMapper().readValue(progress, Map.class).get("status"), progress);

            IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
            IResourceService resources = api.createResourceService();
            IGRCObject mandate = resources.getGRCObject(byRcaId(api, "Mandate", "42-7"));
            assertEquals("Privacy Act", ((IStringField) mandate.getField("OPSS-RCA-Base:RCA Name")).getValue());
            assertEquals("RCA", ((IEnumField) mandate.getField("OPSS-Mand:Content Source")).getEnumValue().getName());
            assertEquals("Retail", ((IStringField) mandate.getField("OPSS-RCA-Base:Line of Business")).getValue());
            assertEquals("Data Office", ((IStringField) mandate.getField("OPSS-Mand:Issuer")).getValue());
            assertEquals("jsmith", ((IStringField) mandate.getField("OPSS-RCA-Base:RCA Owner")).getValue());

            IGRCObject requirement = resources.getGRCObject(byRcaId(api, "Requirement", "900"));
            assertEquals("RCA", ((IEnumField) requirement.getField("OPSS-Req:Content Source")).getEnumValue().getName());
            assertEquals("High", ((IMultiEnumField) requirement.getField("OPSS-RCA-Req:Materiality")).getEnumValues().get(0).getName());
            assertEquals(mandate.getId(), requirement.getPrimaryParent());

            IGRCObject control = resources.getGRCObject(byRcaId(api, "SOXControl", "42-55"));
            assertEquals("Records review", ((IStringField) control.getField("OPSS-RCA-Base:RCA Name")).getValue());
            assertEquals(requirement.getId(), control.getPrimaryParent());
        } finally {
            service.stop(0);
        }
    }

    /** The object of the type whose RCA id field holds the id, found by a query. */
    private static Id byRcaId(IServiceFactory api, String type, String rcaId) {
        Iterator<IResultSetRow> rows = api.createQueryService().buildQuery("SELECT [" + type + "].[Resource ID] FROM [" + type
                + "] WHERE [" + type + "].[OPSS-RCA-Base:RCA Id] = '" + rcaId + "'").fetchRows(0).iterator();
        assertTrue(rows.hasNext(), type + " " + rcaId);
        return ((IIdField) rows.next().getField(0)).getValue();
    }

    private static String list(String key, String... items) {
        StringBuilder list = new StringBuilder("{\"rcaPagedList\":{\"list\":[");
        for (int i = 0; i < items.length; i++) {
            list.append(i > 0 ? "," : "").append("{\"").append(key).append("\":").append(items[i]).append('}');
        }
        return list.append("]}}").toString();
    }
}
