package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessType;

/**
 * Implementation for {@link IProcessType}.
 */
public class ProcessTypeImpl implements IProcessType {

    private Id processTypeId; // ProcessTypeId of the ProcessType object.
    private String name; // Name of the ProcessType object.
    private String description; // Description of the ProcessType object.
    private int defaultTimeSeconds; // Default number of seconds in which the Process is expected to finish execution.
    private boolean isMultipleInstance; // True if multiple instances of the process can run locally at the same time.
    private boolean isTerminateUponStart; // True if running instances should be terminated when a new instance is started

    /**
     * @inheritDoc
     */
    @Override
    public Id getProcessTypeId() {
        return processTypeId;
    }
    public void setProcessTypeId(Id processTypeId) {
        this.processTypeId = processTypeId;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.process.IProcessType#getName()
     */
    @Override
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.process.IProcessType#getDescription()
     */
    @Override
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getDefaultTimeSeconds() {
        return defaultTimeSeconds;
    }
    public void setDefaultTimeSeconds(int defaultTimeSeconds) {
        this.defaultTimeSeconds = defaultTimeSeconds;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isMultipleInstance() {
        return isMultipleInstance;
    }
    public void setMultipleInstance(boolean isMultipleInstance) {
        this.isMultipleInstance = isMultipleInstance;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isTerminateUponStart(){
        return isTerminateUponStart;
    }
    public void setTerminateUponStart(boolean isTerminateUponStart) {
        this.isTerminateUponStart = isTerminateUponStart;
    }
}
