// Stand-in for the platform's process type: the kind of a long running process (its code is its id).
package com.openpages.sdk.admin.process;

import java.io.Serializable;

public class ProcessType implements Serializable {

    private final ProcessTypeId processTypeId;
    private final String name;
    private final String description;
    private final int defaultTimeout;
    private final boolean multiInstance;
    private final boolean terminateUponStartup;

    public ProcessType(ProcessTypeId processTypeId, String name, String description, int defaultTimeout,
            boolean multiInstance, boolean terminateUponStartup) {
        this.processTypeId = processTypeId;
        this.name = name;
        this.description = description;
        this.defaultTimeout = defaultTimeout;
        this.multiInstance = multiInstance;
        this.terminateUponStartup = terminateUponStartup;
    }

    public ProcessTypeId getProcessTypeId() {
        return processTypeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Seconds. */
    public int getDefaultTimeout() {
        return defaultTimeout;
    }

    public boolean getIsMultiInstance() {
        return multiInstance;
    }

    public boolean getIsTerminateUponStartup() {
        return terminateUponStartup;
    }
}
