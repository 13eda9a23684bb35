/*
 * Runs the regulatory-content import end to end through the web layer, against a local RcaServer
 * fed the shipped rca-data.json. One MockHttpSession carries the administrator sign-in and the
 * form token for every request. The configuration is saved first with a PUT, then importLog starts
 * the import twice, and the second run depends on what the first filed. The last checks query the
 * filed mandates, requirements and controls by their RCA ids and compare field values and parent
 * links.
 */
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
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.LogOptions;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLog;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

import rca.standin.RcaServer;

/**
 * The import configured and started from the UI, against the regulatory-content service's stand-in with the sample data
 * the web program ships; the service refuses any key but its own, so the import must send the saved key in clear.
 */
class RCAImportProgressControllerTest {

    /**
     * The same value goes into the session's token attribute and into the token parameter of every
     * PUT and POST, so the two agree.
     */
    private static final String TOKEN = "rca-import-t0k3n";

    @Test
    void anImportWithTheDefaultMappingsFilesTheServicesDocumentsObligationsAndControls() throws Exception {
        // Both resources close in reverse order when the test ends, so the server closes before
        // the data stream it was built from.
        try (InputStream data = RcaServer.class.getResourceAsStream("rca-data.json"); RcaServer service = new RcaServer(data)) {
            MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
            session.setAttribute("org.apache.struts.action.TOKEN", TOKEN);
            RCAImportConfig config = new RCAImportConfig();
            config.setRcaUrl(service.getAddress());
            // These must match the sample data: RCAImportProcessTest sends another key and gets
            // 401, and its helper's comment names organization 1001.
            config.setRcaApiKey("rca-standin-key");
            config.setRcaOrganizationId("1001");
            Map<String, Object> model = ComponentsWeb.mvc().perform(put("/rca/updateConfig").session(session)
                    .header("X-Requested-With", "XMLHttpRequest").param("org.apache.struts.taglib.html.TOKEN", TOKEN)
                    .contentType(MediaType.APPLICATION_JSON).content(new ObjectMapper().writeValueAsString(config)))
                    .andExpect(status().isOk()).andReturn().getModelAndView().getModel();
            // Boxing turns false into Boolean.FALSE, so a missing hasConfigError entry fails just
            // as true does; deckConfigIssues is shown to tell why.
            assertEquals(false, model.get("hasConfigError"), String.valueOf(model.get("deckConfigIssues")));

            OpenpagesSession op = HttpContext.getOpenpagesSession(ComponentsWeb.request(session));
            List<String> log = importLog(session);
            // Each expected line is the i18n pattern with 2 and 0 filled in; for opmandate the 2
            // matches the two mandates, 1001-7 and 1001-8, read below.
            for (String count : new String[] {"opmandate", "oprequirement", "opcontrol"}) {
                String created = MessageFormat.format(op.getI18NService().getKey("com.rca.process.info.count." + count).getKeyValue(), "2", "0");
                // contains compares whole log entries, so the text must equal what the process
                // logs, formatting included.
                assertTrue(log.contains(created), created + " in " + log);
            }
            // a second import finds what the first filed (by its location below the entity) and makes nothing again
            String none = MessageFormat.format(op.getI18NService().getKey("com.rca.process.info.count.opmandate").getKeyValue(), "0", "0");
            // Only the mandate count is checked on the second run, with 0 where the first run had
            // 2.
            assertTrue(importLog(session).contains(none), none);

            IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
            IResourceService resources = api.createResourceService();
            // byRcaId fails the test at once if no Mandate with RCA id 1001-7 was filed, so a
            // missing object cannot surface later as a null.
            IGRCObject mandate = resources.getGRCObject(byRcaId(api, "Mandate", "1001-7"));
            assertEquals("Personal Data Protection Regulation", text(mandate, "OPSS-RCA-Base:RCA Name"));
            assertEquals("RCA", ((IEnumField) mandate.getField("OPSS-Mand:Content Source")).getEnumValue().getName());
            assertEquals("Data Protection Office", text(mandate, "OPSS-Mand:Issuer"));
            assertEquals("Regulation", text(mandate, "OPSS-Mand:Type"));
            assertEquals("$;jsmith$;", text(mandate, "OPSS-RCA-Base:RCA Assignees"));
            assertEquals("Savings Accounts", text(resources.getGRCObject(byRcaId(api, "Mandate", "1001-8")), "OPSS-RCA-Base:Product"));

            IGRCObject requirement = resources.getGRCObject(byRcaId(api, "Requirement", "OBL-900"));
            // With the control's check below, this fixes the chain mandate, requirement, control,
            // each the primary parent of the next.
            assertEquals(mandate.getId(), requirement.getPrimaryParent());
            // cited sentences of one group joined by a space, by sentence type
            assertEquals("A controller shall keep a record of each processing activity. The record shall be kept in writing.",
                    text(requirement, "UCF-Req:Supporting Requirements"));
            assertEquals("Records should be reviewed once a year.", text(requirement, "UCF-Req:Guidance"));
            assertEquals("European Union", text(requirement, "OPSS-RCA-Ext:Geography"));
            // Only the first value is checked; an empty value list throws instead of failing the
            // assertion.
            assertEquals("High", ((IMultiEnumField) requirement.getField("OPSS-RCA-Req:Materiality")).getEnumValues().get(0).getName());

            IGRCObject control = resources.getGRCObject(byRcaId(api, "SOXControl", "1001-55"));
            assertEquals(requirement.getId(), control.getPrimaryParent());
            assertEquals("CTL-55, GRC-9", text(control, "OPSS-Shared-Lib:Library ID"));
            assertEquals("Preventive", text(control, "OPSS-Control:Level 1 Category"));
            // newest comment first
            assertTrue(text(control, "OPSS-Ctl:Additional Description").startsWith("\"Record format agreed.\"\nOpenPagesAdministrator"),
                    text(control, "OPSS-Ctl:Additional Description"));
            // an owner given as owner.user.id
            assertEquals("jsmith", text(resources.getGRCObject(byRcaId(api, "SOXControl", "1001-56")), "OPSS-RCA-Base:RCA Owner"));
        }
    }

    /** Starts the import from the UI and gives its log once it has finished successfully. */
    private static List<String> importLog(MockHttpSession session) throws Exception {
        // Starts the import by posting to the endpoint for process type 260 as an Ajax request
        // with the form token; the answer's processId is a JSON string.
        String started = ComponentsWeb.mvc().perform(post("/process/type/260").session(session)
                .header("X-Requested-With", "XMLHttpRequest").param("org.apache.struts.taglib.html.TOKEN", TOKEN))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String processId = (String) new ObjectMapper().readValue(started, Map.class).get("processId");
        String progress = ComponentsWeb.mvc().perform(get("/process/{id}", processId).session(session)
                .accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString();
        // The status is read once, with no polling, so it must already be 16 when this GET follows
        // the POST; the progress JSON is the failure message.
        assertEquals(16, new ObjectMapper().readValue(progress, Map.class).get("status"), progress);
        List<String> log = new ArrayList<>();
        // Only each entry's status message is kept, in the order getProcessLogs returns them;
        // Long.parseLong throws if processId is not numeric.
        for (ProcessLog entry : HttpContext.getOpenpagesSession(ComponentsWeb.request(session)).getAdminService()
                .getProcessLogs(new ProcessId(Long.parseLong(processId)), new LogOptions())) {
            log.add(entry.getStatusMessage());
        }
        return log;
    }

    private static String text(IGRCObject object, String field) {
        // Casts to IStringField, so a field of another kind throws ClassCastException; callers
        // read enum fields directly.
        return ((IStringField) object.getField(field)).getValue();
    }

    /** The object of the type whose RCA id field holds the id (named as the type's auto-naming says), found by a query. */
    private static Id byRcaId(IServiceFactory api, String type, String rcaId) {
        // For type Mandate and id 1001-7 this runs SELECT [Mandate].[Resource ID] FROM [Mandate]
        // WHERE [Mandate].[OPSS-RCA-Base:RCA Id] = '1001-7' and fetches from the first row.
        Iterator<IResultSetRow> rows = api.createQueryService().buildQuery("SELECT [" + type + "].[Resource ID] FROM [" + type
                + "] WHERE [" + type + "].[OPSS-RCA-Base:RCA Id] = '" + rcaId + "'").fetchRows(0).iterator();
        assertTrue(rows.hasNext(), type + " " + rcaId);
        return ((IIdField) rows.next().getField(0)).getValue();
    }
}
