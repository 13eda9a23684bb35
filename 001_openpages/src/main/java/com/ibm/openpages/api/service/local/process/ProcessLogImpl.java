/*
 * Mutable holder for one log entry of a background process: identifiers for the entry and its
 * owning process, a status with its message, start and end times, an error message identifier, and
 * a translation string identifier with its parameters. Each interface getter returns its field
 * unchanged. The public setters are not declared on the interface and are the only way to fill the
 * object, so every field stays null until it is set.
 */
package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.ProcessStatus;

import java.util.Date;
import java.util.List;

/**
 * Implementation for {@link IProcessLog}.
 */
public class ProcessLogImpl implements IProcessLog {

    /**
     * Identifies this log entry itself, as distinct from processId, which names the process the
     * entry belongs to.
     */
    private Id processLogId;
    private Id processId;
    private ProcessStatus status;
    private String statusMessage;
    /**
     * Both times hold the same Date objects passed to the setters, so changing such a Date after
     * setting it also changes this entry.
     */
    private Date startTime;
    private Date endTime;
    private Id errorMessageId;
    /**
     * Kept by reference: the getter hands back this same list, so a caller that edits it changes
     * the entry.
     */
    private List<String> statusTranslationParams;
    private Id statusTranslationStringId;

    /**
     * @inheritDoc
     */
    @Override
    public Id getProcessLogId() {
        return processLogId;
    }
    public void setProcessLogId(Id processLogId) {
        this.processLogId = processLogId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Id getProcessId() {

        return this.processId;
    }
    public void setProcessId(Id processId) {
        this.processId = processId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ProcessStatus getStatus() {
        return status;
    }
    public void setStatus(ProcessStatus status) {
        this.status = status;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getStatusMessage() {
        return statusMessage;
    }
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Date getEndTime() {
        return endTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Id getErrorMessageId() {
        return errorMessageId;
    }
    public void setErrorMessageId(Id errorMessageId) {
        this.errorMessageId = errorMessageId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<String> getStatusTranslationParams() {
        return statusTranslationParams;
    }
    public void setStatusTranslationParams(List<String> statusTranslationParams) {
        this.statusTranslationParams = statusTranslationParams;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Id getStatusTranslationStringId() {
        return statusTranslationStringId;
    }
    public void setStatusTranslationStringId(Id statusTranslationStringId) {
        this.statusTranslationStringId = statusTranslationStringId;
    }
}
