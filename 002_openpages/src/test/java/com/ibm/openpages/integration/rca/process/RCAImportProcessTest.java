/*
 * Launches RCAImportProcess directly through the admin service, as the web program does, with a
 * configuration whose key the local RcaServer refuses. The test then reads the process list for
 * the returned id and expects status FAILED. It also expects the last log message to name the
 * documents URL together with 401.
 */
package com.ibm.openpages.integration.rca.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.web.ComponentsWeb;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.LogOptions;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLog;
import com.openpages.sdk.admin.process.ProcessOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import rca.standin.RcaServer;

/** The import from the regulatory-content service, run as the web program launches it, against the service's stand-in: a key it refuses. */
class RCAImportProcessTest {

    /**
     * Compared with the status getProcessList reports for the launched process.
     */
    private static final int FAILED = 12;

    @Test
    void anImportWithAKeyTheServiceRefusesFailsWithTheAnswerInItsLog() throws Exception {
        OpenpagesSession op = HttpContext.getOpenpagesSession(ComponentsWeb.request(
                ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD)));
        try (RcaServer service = sampleService()) {
            // The status is read right after launchProcess returns, with no waiting.
            ProcessId processId = op.getAdminService().launchProcess(new RCAImportProcess(op, config(service, "not-the-key", "/Library/Refused")));

            assertEquals(FAILED, op.getAdminService().getProcessList(new ProcessOptions(processId)).get(0).getStatus());
            List<String> log = log(op, processId);
            // An empty log throws here, because size() - 1 is -1.
            String last = log.get(log.size() - 1);
            assertTrue(last.contains(service.getAddress() + "/api/documents") && last.contains("401"), String.valueOf(log));
        }
    }

    /** The stand-in serving the sample data the web program ships (organization 1001, key rca-standin-key). */
    private static RcaServer sampleService() throws Exception {
        // The data stream closes when this method returns; the server is returned open, and the
        // caller closes it in its try.
        try (InputStream data = RcaServer.class.getResourceAsStream("rca-data.json")) {
            return new RcaServer(data);
        }
    }

    private static RCAImportConfig config(RcaServer service, String apiKey, String parentPath) {
        RCAImportConfig config = new RCAImportConfig();
        config.setRcaUrl(service.getAddress());
        config.setRcaApiKey(apiKey);
        config.setRcaOrganizationId("1001");
        // Unlike the controller test, this configuration also names a parent business entity path.
        config.setParentBusinessEntityPath(parentPath);
        return config;
    }

    private static List<String> log(OpenpagesSession op, ProcessId processId) throws Exception {
        List<String> messages = new ArrayList<>();
        // Status messages are kept in the order getProcessLogs returns them, so the last entry is
        // the one the test inspects.
        for (ProcessLog entry : op.getAdminService().getProcessLogs(processId, new LogOptions())) {
            messages.add(entry.getStatusMessage());
        }
        return messages;
    }
}
