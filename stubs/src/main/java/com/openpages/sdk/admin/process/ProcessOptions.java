// Stand-in for the platform's process query options: a process id, types, statuses, conditions and child depth.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.search.SimpleCondition;

import java.util.ArrayList;
import java.util.List;

public class ProcessOptions {

    private ProcessId processId;
    private final List<Integer> processTypes = new ArrayList<Integer>();
    private final List<Integer> statuses = new ArrayList<Integer>();
    private final List<SimpleCondition> conditions = new ArrayList<SimpleCondition>();
    private int depth;

    public ProcessOptions() {
    }

    public ProcessOptions(ProcessId processId) {
        this.processId = processId;
    }

    public ProcessId getProcessId() {
        return processId;
    }

    public void setProcessId(ProcessId processId) {
        this.processId = processId;
    }

    public List<Integer> getProcessTypes() {
        return processTypes;
    }

    public void addProcessType(int processType) {
        processTypes.add(processType);
    }

    public List<Integer> getStatuses() {
        return statuses;
    }

    public void addStatus(int status) {
        statuses.add(status);
    }

    /** Conditions on the process attributes parentProcessId, createdOn and createdBy; all must hold. */
    public List<SimpleCondition> getConditions() {
        return conditions;
    }

    public void addCondition(SimpleCondition condition) {
        conditions.add(condition);
    }

    /** How many levels of child processes each result carries (0: none). */
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
