// Part of the platform stand-in: runs a launched process at once and records its status and log.
package com.openpages.sdk.admin.process;

import com.openpages.aurora.service.security.AuroraAccessToken;

public final class ProcessLauncher {

    private ProcessLauncher() {
    }

    /**
     * Records the process, runs initialize and execute, and ends it: 12 after an exception, else
     * the final status it logged itself, or 16, 17 or 24 after its log (see ProcessStore.finalStatus);
     * postProcessing gets that status.
     */
    public static ProcessId run(AbstractExternalProcess process, AuroraAccessToken token) {
        Process record = ProcessStore.create(process.getProcessType(), process.getName(), process.getDescription(),
                token == null ? null : token.getActorId(), process.getParentProcessId());
        ProcessId processId = record.getProcessId();
        process.launch(processId, token, ProcessStore.logger(processId));
        ProcessStore.log(processId, 4, "Started", 0, null, null, null);
        int status;
        try {
            process.initialize();
            process.execute();
            status = ProcessStore.finalStatus(processId);
        }
        catch (ExternalProcessException e) {
            ProcessStore.log(processId, -4, e.getMessage(), 0, e.getKeyId(), e.getParams(), e.getErrorMessageId());
            status = 12;
        }
        catch (Exception e) {
            ProcessStore.log(processId, -4, String.valueOf(e.getMessage()), 0, null, null, null);
            status = 12;
        }
        ProcessStore.finish(processId, status);
        process.postProcessing(status);
        return processId;
    }
}
