// Stand-in for the platform's external process base: a long running job run by the admin service, logging its progress.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.KeyId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractExternalProcess extends AbstractProcess {

    private final ObjectId internalObjId;

    /** Where the process's messages go: held until the process is launched, then its record's log. */
    protected transient IProcessStatusLogger _logger = new PendingLog();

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
        if (_logger instanceof PendingLog) {
            ((PendingLog) _logger).replay(logger);
        }
        _logger = logger;
    }

    /** Keeps the messages a process logs before it is launched (in its constructor, say). */
    private static final class PendingLog implements IProcessStatusLogger {

        private final List<Object[]> entries = new java.util.ArrayList<Object[]>();

        public void logMessage(int status, String message, int percentComplete) {
            logMessage(status, message, percentComplete, null, null);
        }

        public void logMessage(int status, String message, int percentComplete, KeyId keyId, List<String> params) {
            entries.add(new Object[] { status, message, percentComplete, keyId, params });
        }

        public void logPercent(int status, int percentComplete) {
            logMessage(status, null, percentComplete, null, null);
        }

        public void logQueueMessage(int status, String message) {
            logMessage(status, message, 0, null, null);
        }

        @SuppressWarnings("unchecked")
        void replay(IProcessStatusLogger target) {
            for (Object[] e : entries) {
                target.logMessage((Integer) e[0], (String) e[1], (Integer) e[2], (KeyId) e[3], (List<String>) e[4]);
            }
        }
    }

    private transient OpenpagesSession session;

    /** The session the process runs with: that of the user whose token launched it. */
    protected OpenpagesSession getSession() {
        if (session == null) {
            session = new OpenpagesSession(Openpages.getInstance("WebSphere", null).getSessionInfo(), true);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("access.token", getAccessToken());
            params.put("use.local.service", Boolean.TRUE);
            session.reInit(params);
        }
        return session;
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
