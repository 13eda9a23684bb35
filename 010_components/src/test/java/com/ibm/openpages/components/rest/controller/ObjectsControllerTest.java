package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class ObjectsControllerTest {

    @Test
    void theListOfATypeShowsItsObjectsInTheListView() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IGRCObject task = resources.getResourceFactory().createGRCObject("Renew the licence",
                api.createMetaDataService().getType("SOXTask"));
        task.setParentFolder(resources.getFolder("/_op_sox/Project/Default/Task"));
        resources.saveResource(task);

        String body = ComponentsWeb.mvc().perform(get("/objects").param("typeName", "SOXTask").header("Range", "items=0-9")
                .session(session).accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString();

        List<?> rows = new ObjectMapper().readValue(body, List.class);
        assertEquals(1, rows.size(), body);
        assertEquals("Renew the licence", ((Map<?, ?>) rows.get(0)).get("name"), body);
    }

    @Test
    void theExpandModeListsAParentsChildrenWithTheirChildren() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IGRCObject entity = resources.saveResource(resources.getResourceFactory().createGRCObject("Eastern Depot",
                api.createMetaDataService().getType("SOXBusEntity")));
        IGRCObject event = resources.getResourceFactory().createGRCObject("Forklift crash",
                api.createMetaDataService().getType("LossEvent"));
        event.setPrimaryParent(entity.getId());
        event = resources.saveResource(event);
        IGRCObject impact = resources.getResourceFactory().createGRCObject("Rack repair",
                api.createMetaDataService().getType("LossImpact"));
        impact.setPrimaryParent(event.getId());
        resources.saveResource(impact);

        String body = ComponentsWeb.mvc().perform(get("/objects").param("typeName", "SOXBusEntity")
                .param("parent", entity.getId().toString()).session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        List<?> rows = new ObjectMapper().readValue(body, List.class);
        assertEquals(1, rows.size(), body);
        assertEquals("Forklift crash", ((Map<?, ?>) rows.get(0)).get("name"), body);
        assertEquals("Rack repair", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) rows.get(0)).get("children")).get(0)).get("name"), body);
    }

    /** The names the type's list shows under an instant filter on Name. */
    private static List<Object> namesWhereName(MockHttpSession session, String type, String field, int operator, String value)
            throws Exception {
        String body = ComponentsWeb.mvc().perform(get("/objects").param("typeName", type).param("conditions",
                "[{\"field\":" + field + ",\"operator\":" + operator + ",\"value\":\"" + value + "\"}]").session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return ((List<?>) new ObjectMapper().readValue(body, List.class)).stream().map(row -> ((Map<?, ?>) row).get("name"))
                .collect(Collectors.toList());
    }

    @Test
    void anInstantFilterOnNameEqualsTheNameWithOrWithoutItsExtensionAndContainsLooksInTheNameAsShown() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IMetaDataService metadata = api.createMetaDataService();
        IDocument file = api.createResourceService().getResourceFactory().createDocument("Srt-075036-echo.txt",
                metadata.getType("SOXDocument"), metadata.getFileType("txt", "text/plain"));
        file.setContent("echo".getBytes(StandardCharsets.UTF_8));
        api.createResourceService().saveResource(file);
        api.createResourceService().saveResource(api.createResourceService().getResourceFactory()
                .createGRCObject("Srt-075036-golf", metadata.getType("SOXIssue")));
        String name = metadata.getField("Name").getId().toString();

        assertEquals(List.of("Srt-075036-echo.txt"), namesWhereName(session, "SOXDocument", name, 1, "Srt-075036-echo"));
        assertEquals(List.of("Srt-075036-echo.txt"), namesWhereName(session, "SOXDocument", name, 7, "srt-075036-echo.TXT"));
        assertFalse(namesWhereName(session, "SOXDocument", name, 11, "075036").contains("Srt-075036-echo.txt"));
        assertFalse(namesWhereName(session, "SOXDocument", name, 2, "Srt-075036-echo").contains("Srt-075036-echo.txt"));
        assertEquals(List.of("Srt-075036-golf"), namesWhereName(session, "SOXIssue", name, 1, "Srt-075036-golf.txt"));
        assertFalse(namesWhereName(session, "SOXIssue", name, 7, "txt").contains("Srt-075036-golf"));
        assertTrue(namesWhereName(session, "SOXIssue", name, 11, "txt").contains("Srt-075036-golf"));
    }
}
