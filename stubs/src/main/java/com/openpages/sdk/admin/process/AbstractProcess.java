// Stand-in for the platform's process base: type, name, description, ids and the token a process runs with.
package com.openpages.sdk.admin.process;

import com.openpages.aurora.service.security.AuroraAccessToken;

import java.io.Serializable;

public abstract class AbstractProcess implements Serializable {

    private final int processType;
    private final boolean managed;
    private String name;
    private String description;
    private ProcessId processId;
    private ProcessId parentProcessId;
    private transient AuroraAccessToken accessToken;

    protected AbstractProcess(int processType, boolean managed) {
        this.processType = processType;
        this.managed = managed;
    }

    public int getProcessType() {
        return processType;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public ProcessId getProcessId() {
        return processId;
    }

    void setProcessId(ProcessId processId) {
        this.processId = processId;
    }

    public ProcessId getParentProcessId() {
        return parentProcessId;
    }

    public void setParentProcessId(ProcessId parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    /** The token of the user who launched the process. */
    public AuroraAccessToken getAccessToken() {
        return accessToken;
    }

    void setAccessToken(AuroraAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Runs before execute; a process may check its input here. */
    public void initialize() throws Exception {
    }

    public abstract void execute() throws Exception;

    /** Runs after execute with the final status. */
    public void postProcessing(int status) {
    }
}
