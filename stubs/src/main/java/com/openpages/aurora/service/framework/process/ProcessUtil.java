// Stand-in for the platform's aurora ProcessUtil: process types and timeouts from the settings, and the start of the platform's own processes.
package com.openpages.aurora.service.framework.process;

import com.openpages.sdk.admin.process.ProcessStore;
import com.openpages.sdk.admin.process.ProcessType;
import com.openpages.sdk.admin.process.ProcessTypeId;
import com.openpages.sdk.admin.registry.Registry;

public class ProcessUtil {

    static final String DEFAULT_TIMEOUT = "/OpenPages/Platform/Processes/Default Transaction Timeout";

    public static ProcessType getType(ProcessTypeId typeId) {
        return ProcessStore.getType(typeId);
    }

    public static String getProcessName(int processType) {
        ProcessType type = getType(new ProcessTypeId(processType));
        return type == null ? String.valueOf(processType) : type.getName();
    }

    /** The "Transaction timeout" setting under the process's registry folder, else the processes' default. */
    public static int getTransactionTimeout(String registryFolder) {
        return getTransactionTimeout(registryFolder, Registry.getIntValue(DEFAULT_TIMEOUT, 3600));
    }

    public static int getTransactionTimeout(String registryFolder, int defaultSeconds) {
        return Registry.getIntValue(registryFolder + "/Transaction timeout", defaultSeconds);
    }

    /** Records the process and runs it: at once, or on a managed thread if its options say so. */
    public static void startManagedProcess(final AbstractProcess process) {
        process.record();
        if (process.isRunInBackground()) {
            ManagedProcessHelper.getManagedProcessManager().startManagedProcess(process::run);
        }
        else {
            process.run();
        }
    }

    /** Records the process and runs it at once. */
    public static void startProcess(AbstractProcess process) {
        process.record();
        process.run();
    }
}
