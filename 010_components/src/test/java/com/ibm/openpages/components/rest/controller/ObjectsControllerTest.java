/*
 * Exercises the list endpoint GET /objects and the update endpoint PUT /objects/{id}, building
 * objects through the API before each request. namesWhereName runs the list with a single filter
 * condition and returns the names in response order. Most tests read their results through it: how
 * Name filters match documents and issues, and whether a refused rename or a refused overwrite
 * move leaves a list whole and in order. Other tests check the Range-limited list of a type, the
 * children nested under a parent, and the base amount stored after a currency update.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.MoveConflictBehavior;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

        // The Range header asks for items 0-9, and exactly one row is expected, so no other
        // SOXTask may show in that range.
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
        // Each object is saved before the next names it as primary parent, giving the chain
        // entity, then event, then impact.
        event.setPrimaryParent(entity.getId());
        event = resources.saveResource(event);
        IGRCObject impact = resources.getResourceFactory().createGRCObject("Rack repair",
                api.createMetaDataService().getType("LossImpact"));
        impact.setPrimaryParent(event.getId());
        resources.saveResource(impact);

        // typeName is the parent's type and parent picks the entity. The rows expected are
        // therefore its children, here the single loss event.
        String body = ComponentsWeb.mvc().perform(get("/objects").param("typeName", "SOXBusEntity")
                .param("parent", entity.getId().toString()).session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        List<?> rows = new ObjectMapper().readValue(body, List.class);
        assertEquals(1, rows.size(), body);
        assertEquals("Forklift crash", ((Map<?, ?>) rows.get(0)).get("name"), body);
        // The first entry in the row's nested children list must be the impact, so the grandchild
        // comes back inside its parent's row.
        assertEquals("Rack repair", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) rows.get(0)).get("children")).get(0)).get("name"), body);
    }

    /** The names the type's list shows under an instant filter on Name. */
    private static List<Object> namesWhereName(MockHttpSession session, String type, String field, int operator, String value)
            throws Exception {
        // The condition is spliced in as text. field goes in unquoted, so it must be a JSON number
        // literal such as a field id. value goes in quotes without escaping, so it must hold no
        // quote or backslash. For example, field "42", operator 1 and value "abc" give
        // [{"field":42,"operator":1,"value":"abc"}].
        String body = ComponentsWeb.mvc().perform(get("/objects").param("typeName", type).param("conditions",
                "[{\"field\":" + field + ",\"operator\":" + operator + ",\"value\":\"" + value + "\"}]").session(session)
                .accept(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // Maps each row to its name in response order; a row without a name yields null.
        return ((List<?>) new ObjectMapper().readValue(body, List.class)).stream().map(row -> ((Map<?, ?>) row).get("name"))
                .collect(Collectors.toList());
    }

    @Test
    void anInstantFilterOnNameEqualsTheNameWithOrWithoutItsExtensionAndContainsLooksInTheNameAsShown() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IMetaDataService metadata = api.createMetaDataService();
        // A document named with a .txt extension and an issue named without one share the same
        // marker, so each filter can be tried against both forms.
        IDocument file = api.createResourceService().getResourceFactory().createDocument("Srt-075036-echo.txt",
                metadata.getType("SOXDocument"), metadata.getFileType("txt", "text/plain"));
        file.setContent("echo".getBytes(StandardCharsets.UTF_8));
        api.createResourceService().saveResource(file);
        api.createResourceService().saveResource(api.createResourceService().getResourceFactory()
                .createGRCObject("Srt-075036-golf", metadata.getType("SOXIssue")));
        String name = metadata.getField("Name").getId().toString();

        // Operator 1 with the name minus its .txt must return only the document.
        assertEquals(List.of("Srt-075036-echo.txt"), namesWhereName(session, "SOXDocument", name, 1, "Srt-075036-echo"));
        // Operator 7 must still match when the value's case differs from the stored name in both
        // the base and the extension.
        assertEquals(List.of("Srt-075036-echo.txt"), namesWhereName(session, "SOXDocument", name, 7, "srt-075036-echo.TXT"));
        // Operator 11 with a part of the name, and operator 2 with the name minus its extension,
        // must both leave the document out.
        assertFalse(namesWhereName(session, "SOXDocument", name, 11, "075036").contains("Srt-075036-echo.txt"));
        assertFalse(namesWhereName(session, "SOXDocument", name, 2, "Srt-075036-echo").contains("Srt-075036-echo.txt"));
        // The issue has no extension, yet operator 1 with ".txt" appended must still return only
        // the issue.
        assertEquals(List.of("Srt-075036-golf"), namesWhereName(session, "SOXIssue", name, 1, "Srt-075036-golf.txt"));
        // Operator 7 with "txt" must miss the issue, while operator 11 with the same value must
        // include it.
        assertFalse(namesWhereName(session, "SOXIssue", name, 7, "txt").contains("Srt-075036-golf"));
        assertTrue(namesWhereName(session, "SOXIssue", name, 11, "txt").contains("Srt-075036-golf"));
    }

    @Test
    void aRefusedRenameLeavesTheListInItsOrder() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IMetaDataService metadata = api.createMetaDataService();
        IResourceService resources = api.createResourceService();
        List<String> ids = new ArrayList<String>();
        // The issues are created in this order, and the last assertion expects the filtered list
        // in the same order.
        for (String issue : List.of("Ord-one", "Ord-two", "Ord-three")) {
            ids.add(resources.saveResource(resources.getResourceFactory().createGRCObject(issue, metadata.getType("SOXIssue"))).getId().toString());
        }
        String typeId = metadata.getType("SOXIssue").getId().toString();
        String name = metadata.getField("Name").getId().toString();

        // Renames the middle issue to the third issue's name, using the field-id.type-id key, and
        // expects the request to be refused with 400.
        ComponentsWeb.mvc().perform(put("/objects/{id}", ids.get(1))
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON).content("{\"contentTypeId\":\"" + typeId + "\",\"" + name + "." + typeId + "\":\"Ord-three\"}"))
                .andExpect(status().isBadRequest());
        // All three names must appear once each and in creation order, so the refused rename must
        // neither change the middle name nor move its row.
        assertEquals(List.of("Ord-one", "Ord-two", "Ord-three"), namesWhereName(session, "SOXIssue", name, 7, "Ord-"));
    }

    @Test
    void aCurrencySavedWithALargeAmountGetsItsBaseAmountToTheCent() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        session.setAttribute("org.apache.struts.action.TOKEN", "t0k3n");
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IMetaDataService metadata = api.createMetaDataService();
        IResourceService resources = api.createResourceService();
        String typeId = metadata.getType("SOXRisk").getId().toString();
        String id = resources.saveResource(resources.getResourceFactory().createGRCObject("Exposure check",
                metadata.getType("SOXRisk"))).getId().toString();
        // The currency field key uses the same field-id.type-id form and is sent both as the
        // property and in changedIds.
        String field = metadata.getField("OPSS-Risk:Risk Exposure").getId() + "." + typeId;

        ComponentsWeb.mvc().perform(put("/objects/{id}", id)
                .param("org.apache.struts.taglib.html.TOKEN", "t0k3n").session(session).contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON).content("{\"contentTypeId\":\"" + typeId + "\",\"" + field
                        + "\":{\"la\":\"1234567.89\",\"lc\":\"840\",\"er\":\"1\"},\"changedIds\":[\"" + field + "\"]}"))
                .andExpect(status().isOk());
        // assertEquals on doubles with no delta compares exactly, so any drift below a cent in the
        // stored base amount fails the test.
        assertEquals(1234567.89, ((ICurrencyField) resources.getGRCObject(new Id(id)).getField("OPSS-Risk:Risk Exposure"))
                .getBaseAmount());
    }

    @Test
    void aRefusedMoveThatOverwroteAnIssuePutsItBackInItsPlaceInTheList() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IGRCObject east = resources.saveResource(resources.getResourceFactory().createGRCObject("Ovw-East",
                api.createMetaDataService().getType("SOXBusEntity")));
        IGRCObject west = resources.saveResource(resources.getResourceFactory().createGRCObject("Ovw-West",
                api.createMetaDataService().getType("SOXBusEntity")));
        List<Id> moved = new ArrayList<Id>();
        // The list size before each add decides the parent. Indexes 0 (Ovw-hook) and 1 (Ovw-bolt)
        // go under east, then Ovw-a, a second Ovw-hook and Ovw-c go under west.
        for (String issue : List.of("Ovw-hook", "Ovw-bolt", "Ovw-a", "Ovw-hook", "Ovw-c")) {
            IGRCObject object = resources.getResourceFactory().createGRCObject(issue, api.createMetaDataService().getType("SOXIssue"));
            object.setPrimaryParent(moved.size() < 2 ? east : west);
            moved.add(resources.saveResource(object).getId());
        }
        ISecurityService security = api.createSecurityService();
        // USER gets the Issue Owner role on east's parent folder, and a separate USER session then
        // locks Ovw-bolt, the second east issue.
        security.assignRole(security.getUser(ComponentsWeb.USER), security.getRoleTemplate("Issue Owner"), east.getParentFolder());
        ServiceFactory.getServiceFactory(ComponentsWeb.request(ComponentsWeb.signIn(ComponentsWeb.USER, ComponentsWeb.USER_PASSWORD)))
                .createApplicationService().lockGRCObject(moved.get(1));
        MoveObjectOptions overwrite = new MoveObjectOptions();
        overwrite.setConflictBehavior(MoveConflictBehavior.OVERWRITE);

        // Moving both east issues into west with OVERWRITE meets the same-named Ovw-hook already
        // there as well as the locked Ovw-bolt. The move must throw.
        assertThrows(OpenPagesException.class,
                () -> api.createApplicationService().moveGRCObject(west.getId(), moved.subList(0, 2), overwrite));
        // All five names, both Ovw-hook entries included, must come back in creation order, so the
        // west Ovw-hook must still be present and in its old position after the failed move.
        assertEquals(List.of("Ovw-hook", "Ovw-bolt", "Ovw-a", "Ovw-hook", "Ovw-c"),
                namesWhereName(session, "SOXIssue", api.createMetaDataService().getField("Name").getId().toString(), 7, "Ovw-"));
    }
}
