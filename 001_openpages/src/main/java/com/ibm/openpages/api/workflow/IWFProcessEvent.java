/*
 * A logged process event, tied to a process and activity instance, with its actor, type, message
 * or label, message key and error ids, and error parameters as a single string.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

public interface IWFProcessEvent {
    Id getId();

    Id getProcessId();

    Id getActivityInstanceId();

    String getActor();

    WFProcessEventType getType();

    String getMessage();

    String getLabel();

    Id getI18NKeyId();

    Id getErrorMessageId();

    String getErrorParams();

    Date getCreatedDate();

    String getCreatedBy();
}
