// Part of the platform stand-in: the process records and logs of this server, and the process types of the seed.
package com.openpages.sdk.admin.process;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.search.ConditionEvaluator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every process that runs here gets a record: the admin service's launches and the platform's
 * own managed processes alike record their status and log through this class.
 */
public final class ProcessStore {

    /** Seed lines "code = name | description" (e.g. "250 = Copy Resources | ..."). */
    static final String SEED = "admin-process-types.txt";

    private static List<ProcessType> types;
    private static final Map<ProcessId, Process> PROCESSES = new LinkedHashMap<ProcessId, Process>();
    private static final Map<ProcessId, List<ProcessLog>> LOGS = new LinkedHashMap<ProcessId, List<ProcessLog>>();

    private ProcessStore() {
    }

    public static synchronized List<ProcessType> getTypes() {
        if (types == null) {
            List<ProcessType> loaded = new ArrayList<ProcessType>();
            for (String line : SeedReader.lines(SEED)) {
                String[] kv = SeedReader.keyValue(line);
                String[] parts = kv[1].split("\\|", 2);
                loaded.add(new ProcessType(new ProcessTypeId(Long.parseLong(kv[0])), parts[0].trim(),
                        parts.length > 1 ? parts[1].trim() : "", 0, true, false));
            }
            types = Collections.unmodifiableList(loaded);
        }
        return types;
    }

    /** The type of that code, or null. */
    public static ProcessType getType(ProcessTypeId processTypeId) {
        for (ProcessType type : getTypes()) {
            if (type.getProcessTypeId().equals(processTypeId)) {
                return type;
            }
        }
        return null;
    }

    /** Records a new process, pending. */
    public static synchronized Process create(int processType, String name, String description, ActorId createdBy,
            ProcessId parentProcessId) {
        Process process = new Process(new ProcessId(ObjectId.next()), new ProcessTypeId(processType), name,
                description, createdBy, parentProcessId);
        PROCESSES.put(process.getProcessId(), process);
        LOGS.put(process.getProcessId(), new ArrayList<ProcessLog>());
        return process;
    }

    /** Adds a log entry; the process takes its status (unless it has ended) and the progress increment. */
    public static synchronized void log(ProcessId processId, int status, String message, int percentIncrement,
            KeyId keyId, List<String> params, ErrorMessageId errorMessageId) {
        Process process = PROCESSES.get(processId);
        if (process == null) {
            throw new IllegalArgumentException("No process " + processId);
        }
        Date now = new Date();
        LOGS.get(processId).add(new ProcessLog(processId, status, message, keyId, params, errorMessageId, now, now));
        process.update(process.getIsFinished() ? process.getStatus() : status, percentIncrement, process.getIsFinished());
    }

    /** Ends a process with its final status; a process that has ended keeps its first final status. */
    public static synchronized void finish(ProcessId processId, int status) {
        Process process = PROCESSES.get(processId);
        if (process != null && !process.getIsFinished()) {
            process.update(status, 0, true);
        }
    }

    /**
     * The final status of a run: the last final status (12, 16, 17, 24) the process logged itself; without one, 24 after
     * update errors, 17 after warnings, 16 otherwise.
     */
    public static synchronized int finalStatus(ProcessId processId) {
        int status = 16;
        Integer logged = null;
        for (ProcessLog log : LOGS.get(processId)) {
            if (log.getStatus() == 12 || log.getStatus() == 16 || log.getStatus() == 17 || log.getStatus() == 24) {
                logged = log.getStatus();
            }
            if (log.getStatus() == -4) {
                status = 24;
            }
            if (log.getStatus() == 9 && status != 24) {
                status = 17;
            }
        }
        return logged != null ? logged : status;
    }

    public static synchronized Process get(ProcessId processId) {
        return PROCESSES.get(processId);
    }

    /** The matching processes, newest first, each with its children to the options' depth. */
    public static synchronized List<Process> find(ProcessOptions options) {
        List<Process> found = new ArrayList<Process>();
        for (Process process : PROCESSES.values()) {
            if (options.getProcessId() != null && !options.getProcessId().equals(process.getProcessId())) {
                continue;
            }
            if (!options.getProcessTypes().isEmpty()
                    && !options.getProcessTypes().contains((int) process.getProcessTypeId().getId())) {
                continue;
            }
            if (!options.getStatuses().isEmpty() && !options.getStatuses().contains(process.getStatus())) {
                continue;
            }
            if (!ConditionEvaluator.matchesAll(options.getConditions(), false, ConditionEvaluator.beanSource(process))) {
                continue;
            }
            found.add(0, withChildren(process, options.getDepth()));
        }
        return found;
    }

    private static Process withChildren(Process process, int depth) {
        List<Process> children = new ArrayList<Process>();
        if (depth > 0) {
            for (Process candidate : PROCESSES.values()) {
                if (process.getProcessId().equals(candidate.getParentProcessId())) {
                    children.add(withChildren(candidate, depth - 1));
                }
            }
        }
        return process.withChildren(children);
    }

    /** The log of a process in order, within the options' 1-based row range. */
    public static synchronized List<ProcessLog> logs(ProcessId processId, LogOptions options) {
        List<ProcessLog> all = LOGS.get(processId);
        if (all == null) {
            return new ArrayList<ProcessLog>();
        }
        int from = options == null || options.getStartRow() <= 0 ? 0 : options.getStartRow() - 1;
        int to = options == null || options.getEndRow() <= 0 ? all.size() : Math.min(options.getEndRow(), all.size());
        return from >= to ? new ArrayList<ProcessLog>() : new ArrayList<ProcessLog>(all.subList(from, to));
    }

    /** A logger that writes to a process's record. */
    public static IProcessStatusLogger logger(final ProcessId processId) {
        return new IProcessStatusLogger() {
            public void logMessage(int status, String message, int percentComplete) {
                log(processId, status, message, percentComplete, null, null, null);
            }

            public void logMessage(int status, String message, int percentComplete, KeyId keyId, List<String> params) {
                log(processId, status, message, percentComplete, keyId, params, null);
            }

            public void logPercent(int status, int percentComplete) {
                log(processId, status, null, percentComplete, null, null, null);
            }

            public void logQueueMessage(int status, String message) {
                log(processId, status, message, 0, null, null, null);
            }
        };
    }
}
