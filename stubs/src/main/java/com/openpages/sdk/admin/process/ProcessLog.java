// Stand-in for the platform's process log entry: one status message of a process.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.KeyId;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ProcessLog implements Serializable {

    private final ObjectId objectId;
    private final ProcessId processId;
    private final int status;
    private final String statusMessage;
    private final KeyId statusTranslationStringId;
    private final List<String> statusTranslationParams;
    private final ErrorMessageId errorMessageId;
    private final Date startTime;
    private final Date endTime;

    public ProcessLog(ProcessId processId, int status, String statusMessage, KeyId statusTranslationStringId,
            List<String> statusTranslationParams, ErrorMessageId errorMessageId, Date startTime, Date endTime) {
        this.objectId = new ObjectId(ObjectId.next());
        this.processId = processId;
        this.status = status;
        this.statusMessage = statusMessage;
        this.statusTranslationStringId = statusTranslationStringId;
        this.statusTranslationParams = statusTranslationParams;
        this.errorMessageId = errorMessageId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public ProcessId getProcessId() {
        return processId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public KeyId getStatusTranslationStringId() {
        return statusTranslationStringId;
    }

    public List<String> getStatusTranslationParams() {
        return statusTranslationParams;
    }

    public ErrorMessageId getErrorMessageId() {
        return errorMessageId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
