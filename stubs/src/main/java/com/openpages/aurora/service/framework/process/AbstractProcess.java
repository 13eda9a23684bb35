// Stand-in for the platform's aurora AbstractProcess: a process of the platform itself, recorded with the admin processes (status, progress, log) while it runs.
package com.openpages.aurora.service.framework.process;

import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.IProcessStatusLogger;
import com.openpages.sdk.admin.process.Process;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessStore;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.i18n.LocaleId;

import java.util.Date;
import java.util.List;

/**
 * Statuses as the admin processes have them: 4 started, 8 running, 9 warning, 12 finished with
 * error, 16 finished, 17 finished with warnings.
 */
public abstract class AbstractProcess implements IProcessStatusLogger {

    protected final AuroraAccessToken _token;
    protected boolean _managed;
    protected Process _process;

    private final int processType;
    private final String name;
    private final String description;
    private final ProcessId parentProcessId;
    private final boolean runInBackground;

    /**
     * A process with execution options; the object it works on, the queue name and the priority are not used (a
     * process runs when it is started).
     */
    public AbstractProcess(AuroraAccessToken token, int processType, String name, String description,
            ProcessId parentProcessId, ObjectId internalObjId, ProcessExecutionOptions options, String queueName,
            int priority) {
        this(token, processType, name, description, parentProcessId, internalObjId,
            options != null && options.isNewTransactionRequired(), 0, options != null && options.isRunInBackground());
    }

    public AbstractProcess(AuroraAccessToken token, int processType, String name, String description,
            ProcessId parentProcessId, ObjectId internalObjId, boolean newTransactionRequired, int transactionTimeout,
            boolean runInBackground) {
        this._token = token;
        this.processType = processType;
        this.name = name;
        this.description = description;
        this.parentProcessId = parentProcessId;
        this.runInBackground = runInBackground;
    }

    /** The process's work. */
    protected abstract void process() throws Exception;

    /** Runs after the work, whatever its outcome. */
    protected void postProcessing() {
    }

    public ProcessId getProcessId() {
        return _process == null ? null : _process.getProcessId();
    }

    public int getStatus() {
        return _process == null ? 0 : ProcessStore.get(_process.getProcessId()).getStatus();
    }

    boolean isRunInBackground() {
        return runInBackground;
    }

    /** Records the process (pending); done once, when it is started. */
    void record() {
        if (_process == null) {
            _process = ProcessStore.create(processType, name, description, _token == null ? null : _token.getActorId(),
                parentProcessId);
        }
    }

    /** Runs the work and ends the process: finished (or with warnings), or with error after an exception. */
    void run() {
        try {
            process();
            if (!ProcessStore.get(_process.getProcessId()).getIsFinished()) {
                finishProcess(null);
            }
        }
        catch (Exception e) {
            LoggerFactory.getSimpleLogger(getClass()).error("Process " + name + " failed", e);
            if (!ProcessStore.get(_process.getProcessId()).getIsFinished()) {
                finishProcess(e);
            }
        }
        finally {
            postProcessing();
        }
    }

    /** Logs the new status and message, with the progress made since the last report. */
    protected void updateProcess(int status, String message, int percentComplete, Date startedOn, Date endedOn,
            KeyId keyId, List<String> params, ErrorMessageId errorMessageId) {
        ProcessStore.log(_process.getProcessId(), status, message, percentComplete, keyId, params, errorMessageId);
    }

    /** Ends the process: with error (12) if an exception is given, else with the status its log calls for. */
    protected void finishProcess(Exception e) {
        ProcessId processId = _process.getProcessId();
        if (e != null) {
            ProcessStore.log(processId, 12, String.valueOf(e.getMessage()), 0, null, null, null);
            ProcessStore.finish(processId, 12);
        }
        else {
            ProcessStore.finish(processId, ProcessStore.finalStatus(processId));
        }
    }

    /** The application string of the key in the language of the process's user (the default language without one); the key if there is none. */
    protected String getAppStringKeyValue(String key) {
        LocaleId localeId = _token != null && _token.getLocaleId() != null ? _token.getLocaleId()
            : I18NCache.getDefaultLocale().getLocaleId();
        I18NApplicationString string = I18NCache.getApplicationString(key, localeId);
        return string == null ? key : string.getTranslatedString();
    }

    protected KeyId getAppStringKeyId(String key) {
        I18NStringKey stringKey = I18NApplicationStringKeyCache.getKey(key);
        return stringKey == null ? null : stringKey.getKeyId();
    }

    public void log(int status, String message) {
        ProcessStore.log(_process.getProcessId(), status, message, 0, null, null, null);
    }

    public void logMessage(int status, String message, int percentComplete) {
        ProcessStore.log(_process.getProcessId(), status, message, percentComplete, null, null, null);
    }

    public void logMessage(int status, String message, int percentComplete, KeyId keyId, List<String> params) {
        ProcessStore.log(_process.getProcessId(), status, message, percentComplete, keyId, params, null);
    }

    public void logPercent(int status, int percentComplete) {
        ProcessStore.log(_process.getProcessId(), status, null, percentComplete, null, null, null);
    }

    public void logQueueMessage(int status, String message) {
        ProcessStore.log(_process.getProcessId(), status, message, 0, null, null, null);
    }
}
