/*
 * Read view of a process instance shared with the full process type: its ids, the resource it runs
 * on, state, type, criticality and due date. It also gives status message and labels, owners,
 * named attributes, audit fields and the last transition, its comment, date and actor. Of the
 * owners and attributes, only owners can be set at this level.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IResource;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IWFProcessContext {
    Id getId();

    Id getProcessVersionId();

    Id getResourceId();

    IResource getResourceContext();

    WFProcessState getState();

    WFProcessType getType();

    WFProcessCriticality getCriticality();

    Date getDueDate();

    String getStatusMessage();

    String getStatusMessageLabel();

    List<ILabel> getStatusMessageLabels();

    List<String> getOwners();

    void setOwners(List<String> owners);

    Map<String, Object> getAttributes();

    Object getAttribute(String name);

    Date getModifiedDate();

    String getModifiedBy();

    Date getCreatedDate();

    String getCreatedBy();

    IWFTransitionComment getLastTransitionComment();

    IWFTransition getLastTransition();

    Date getLastTransitionDate();

    String getLastTransitionBy();

}
