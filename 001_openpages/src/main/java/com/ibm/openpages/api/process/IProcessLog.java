package com.ibm.openpages.api.process;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.List;

/**
 *
 * A collection of process log messages.
 * When process log messages are queried for, an instance of this
 * interface is returned.
 * Each implementing class represents a process log message
 *
 */

public interface IProcessLog {

    /**
     * retrieves the internal identifier for this log
     * entry
     * @return
     */
    public Id getProcessLogId();

    /**
     * retrieves the ID of the process that this message
     * belongs to
     *
     * @return
     */
    public Id getProcessId();

    /**
     * retrieves the status of this process.  The underlying integer is
     * translated into the following:<ul>
     * <li>STATUS_UPDATE_ERROR</li>
     * <li>STATUS_PENDING</li>
     * <li>STATUS_QUEUED</li>
     * <li>STATUS_STARTED</li>
     * <li>STATUS_RUNNING</li>
     * <li>STATUS_WARNING</li>
     * <li>STATUS_FINISHED_ERROR</li>
     * <li>STATUS_TERMINATED_SYSTEM</li>
     * <li>STATUS_TERMINATED_USER</li>
     * <li>STATUS_FINISHED_SUCCESS</li>
     * <li>STATUS_FINISHED_WARNING</li>
     * <li>STATUS_FINISHED_PARTIAL_SUCCESS</li>
     * </ul>
     *
     *
     * @return
     */
    public ProcessStatus getStatus();

    /**
     * retrieve the untranslated string status message for this process log
     *
     * @return
     */
    public String getStatusMessage();

    /**
     * retrieves the start time of this process
     * @return
     */
    public Date getStartTime();

    /**
     * retrieves the end time of this process
     * @return
     */
    public Date getEndTime();
    
    /**
     * Undocumented here. It returns an Id rather than text, so any message must be looked up
     * separately. The localizable form of getStatusMessage comes from getStatusTranslationStringId
     * together with getStatusTranslationParams.
     */
    public Id getErrorMessageId();

    /**
     * retrieves the translation parameter for this message
     * @return translation parameter
     */
    public List<String> getStatusTranslationParams();

    /**
     * retrieves the translation string ID for this message
     * @return
     */
    public Id getStatusTranslationStringId();

}
