/*
 * A running process instance, extending the process context with its activity instances, a lookup
 * of one instance by id, and the current activity instance. It adds setters for criticality, due
 * date, status message and labels, owners and attributes, and the id of the process it originated
 * from.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IWFProcess extends IWFProcessContext {
    IWFActivityInstance getCurrentActivityInstance();

    List<IWFActivityInstance> getActivityInstances();

    IWFActivityInstance getActivityInstance(Id activityInstanceId);

    void setCriticality(WFProcessCriticality criticality);

    void setDueDate(Date dueDate);

    void setStatusMessage(String status);

    void setStatusMessageLabels(List<ILabel> statusLabels);

    @Override
    void setOwners(List<String> owners);

    void setAttributes(Map<String, Object> attributes);

    void setAttribute(String name,
            Object value);

    Id getOriginatingProcessId();

    @Override
    IWFTransitionComment getLastTransitionComment();
}
