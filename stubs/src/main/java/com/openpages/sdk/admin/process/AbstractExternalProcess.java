// Stand-in for the platform's external process base: a long running job run by the admin service, logging its progress.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.KeyId;

import java.util.List;

public abstract class AbstractExternalProcess extends AbstractProcess {

    private final ObjectId internalObjId;

    /** Where the process's messages go; set when the process is launched. */
    protected transient IProcessStatusLogger _logger;

    protected AbstractExternalProcess(int processType) {
        this(processType, null, true);
    }

    protected AbstractExternalProcess(int processType, ObjectId internalObjId, boolean isManaged) {
        super(processType, isManaged);
        this.internalObjId = internalObjId;
    }

    /** The object the process works on. */
    public ObjectId getInternalObjId() {
        return internalObjId;
    }

    void launch(ProcessId processId, com.openpages.aurora.service.security.AuroraAccessToken token,
            IProcessStatusLogger logger) {
        setProcessId(processId);
        setAccessToken(token);
        _logger = logger;
    }

    /** Seconds; 0 for the platform's default. */
    public int getTransactionTimeout() {
        return 0;
    }

    public String getQueueName() {
        return getClass().getName();
    }

    public int getMaxConcurrency() {
        return 1;
    }

    /** The default text of an application string key. */
    protected static String getKeyValue(String key, I18NService i18nService) {
        return i18nService.getKey(key).getKeyValue();
    }

    protected static KeyId getKeyId(String key, I18NService i18nService) {
        return i18nService.getKey(key).getKeyId();
    }

    /** A message; percentComplete is the increment since the last report. */
    public void log(int status, String message, int percentComplete, KeyId keyId, List<String> params) {
        _logger.logMessage(status, message, percentComplete, keyId, params);
    }

    /** A message with the error behind it; it is kept with the message's key and parameters. */
    public void log(int status, String message, int percentComplete, KeyId keyId, List<String> params,
            ErrorMessageId errorMessageId) {
        ProcessStore.log(getProcessId(), status, message, percentComplete, keyId, params, errorMessageId);
    }

    public void log(int status, int percentComplete) {
        _logger.logPercent(status, percentComplete);
    }

    public void logQueueMessage(int status, String message) {
        _logger.logQueueMessage(status, message);
    }
}
