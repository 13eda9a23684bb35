// Stand-in for the platform's ProcessMonitor: waits while a launched process still runs (processes of the same kind run one at a time).
package com.openpages.aurora.service.framework.process;

import com.openpages.sdk.admin.process.Process;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessStore;

public class ProcessMonitor {

    /** Returns once the process has ended (or is unknown). */
    public static void checkLock(ProcessId processId) throws InterruptedException {
        Process process = ProcessStore.get(processId);
        while (process != null && !process.getIsFinished()) {
            Thread.sleep(50);
            process = ProcessStore.get(processId);
        }
    }
}
