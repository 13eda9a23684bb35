package com.ibm.openpages.integration.rca.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.LogOptions;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLog;
import com.openpages.sdk.admin.process.ProcessOptions;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import rca.standin.RcaServer;

/** The import from the regulatory-content service, run as the web program launches it, against the service's stand-in and its sample data. */
class RCAImportProcessTest {

    private static final int COMPLETED = 16;
    private static final int FAILED = 12;

    @Test
    void anImportFilesTheServicesDocumentsObligationsAndControlsWithTheirCitationsCommentsAndLog() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        OpenpagesSession op = HttpContext.getOpenpagesSession(ComponentsWeb.request(session));
        try (RcaServer service = sampleService()) {
            ProcessId processId = op.getAdminService().launchProcess(new RCAImportProcess(op, config(service, "rca-standin-key", "/Library/Regulations")));

            assertEquals(COMPLETED, op.getAdminService().getProcessList(new ProcessOptions(processId)).get(0).getStatus());
            List<String> log = log(op, processId);
            for (String count : new String[] {"opmandate", "oprequirement", "opcontrol"}) {
                String created = MessageFormat.format(op.getI18NService().getKey("com.rca.process.info.count." + count).getKeyValue(), "2", "0");
                assertTrue(log.contains(created), created + " in " + log);
            }
        }

        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IGRCObject mandate = filed(api, "Mandate", "1001-7");
        assertEquals("1001-7", text(mandate, "OPSS-RCA-Base:RCA Id"));
        assertEquals("Personal Data Protection Regulation", text(mandate, "OPSS-RCA-Base:RCA Name"));
        assertEquals("Data Protection Office", text(mandate, "OPSS-Mand:Issuer"));
        assertEquals("Regulation", text(mandate, "OPSS-Mand:Type"));
        assertEquals("$;jsmith$;", text(mandate, "OPSS-RCA-Base:RCA Assignees"));
        assertEquals("Savings Accounts", text(filed(api, "Mandate", "1001-8"), "OPSS-RCA-Base:Product"));

        IGRCObject requirement = filed(api, "Requirement", "OBL-900");
        assertEquals(mandate.getId(), requirement.getPrimaryParent());
        // cited sentences of one group joined by a space, by sentence type
        assertEquals("A controller shall keep a record of each processing activity. The record shall be kept in writing.",
                text(requirement, "UCF-Req:Supporting Requirements"));
        assertEquals("Records should be reviewed once a year.", text(requirement, "UCF-Req:Guidance"));
        assertEquals("European Union", text(requirement, "OPSS-RCA-Ext:Geography"));
        assertEquals("High", ((IMultiEnumField) requirement.getField("OPSS-RCA-Req:Materiality")).getEnumValues().get(0).getName());

        IGRCObject control = filed(api, "SOXControl", "1001-55");
        assertEquals(requirement.getId(), control.getPrimaryParent());
        assertEquals("CTL-55, GRC-9", text(control, "OPSS-Shared-Lib:Library ID"));
        assertEquals("Preventive", text(control, "OPSS-Control:Level 1 Category"));
        // newest comment first
        assertTrue(text(control, "OPSS-Ctl:Additional Description").startsWith("\"Record format agreed.\"\nOpenPagesAdministrator"),
                text(control, "OPSS-Ctl:Additional Description"));
        // an owner given as owner.user.id
        assertEquals("jsmith", text(filed(api, "SOXControl", "1001-56"), "OPSS-RCA-Base:RCA Owner"));
    }

    @Test
    void anImportWithAKeyTheServiceRefusesFailsWithTheAnswerInItsLog() throws Exception {
        OpenpagesSession op = HttpContext.getOpenpagesSession(ComponentsWeb.request(
                ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD)));
        try (RcaServer service = sampleService()) {
            ProcessId processId = op.getAdminService().launchProcess(new RCAImportProcess(op, config(service, "not-the-key", "/Library/Refused")));

            assertEquals(FAILED, op.getAdminService().getProcessList(new ProcessOptions(processId)).get(0).getStatus());
            List<String> log = log(op, processId);
            String last = log.get(log.size() - 1);
            assertTrue(last.contains(service.getAddress() + "/api/documents") && last.contains("401"), String.valueOf(log));
        }
    }

    /** The stand-in serving the sample data the web program ships (organization 1001, key rca-standin-key). */
    private static RcaServer sampleService() throws Exception {
        try (InputStream data = RcaServer.class.getResourceAsStream("rca-data.json")) {
            return new RcaServer(data);
        }
    }

    private static RCAImportConfig config(RcaServer service, String apiKey, String parentPath) {
        RCAImportConfig config = new RCAImportConfig();
        config.setRcaUrl(service.getAddress());
        config.setRcaApiKey(apiKey);
        config.setRcaOrganizationId("1001");
        config.setParentBusinessEntityPath(parentPath);
        return config;
    }

    private static List<String> log(OpenpagesSession op, ProcessId processId) throws Exception {
        List<String> messages = new ArrayList<>();
        for (ProcessLog entry : op.getAdminService().getProcessLogs(processId, new LogOptions())) {
            messages.add(entry.getStatusMessage());
        }
        return messages;
    }

    private static String text(IGRCObject object, String field) {
        return ((IStringField) object.getField(field)).getValue();
    }

    /** The object the import filed under its business entity (named as the type's auto-naming settings say), by its RCA id. */
    private static IGRCObject filed(IServiceFactory api, String type, String rcaId) {
        Iterator<IResultSetRow> rows = api.createQueryService().buildQuery("SELECT [" + type + "].[Resource ID] FROM [" + type
                + "] WHERE [" + type + "].[OPSS-RCA-Base:RCA Id] = '" + rcaId + "'")
                .fetchRows(0).iterator();
        assertTrue(rows.hasNext(), type + " " + rcaId);
        return api.createResourceService().getGRCObject(((IIdField) rows.next().getField(0)).getValue());
    }
}
