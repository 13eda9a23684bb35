/*
 * Represents one run of an activity inside a process instance. It links to its process instance,
 * its parent, the previous activity and its activity definition, and carries who is assigned,
 * subscribed or otherwise involved. It also exposes access flags, the action taken, its state and
 * due date, and audit fields.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.List;

public interface IWFActivityInstance {
    Id getId();

    Id getProcessInstanceId();

    Id getParentId();

    Id getPreviousActivityId();

    List<String> getAssignees();

    void setAssignees(List<String> assignees);

    List<String> getSubscribers();

    void setSubscribers(List<String> subscribers);

    List<String> getOtherActors();

    void setOtherActors(List<String> otherActors);

    /**
     * The three access flags are boxed Booleans, so a caller must handle null before unboxing.
     */
    Boolean getCanReadResource();

    Boolean getCanUpdateResource();

    Boolean getCanProcessTransition();

    String getAction();

    void setAction(String action);

    boolean isActive();

    Id getActivityId();

    Id getResourceId();

    WFActivityInstanceState getState();

    Date getDueDate();

    void setDueDate(Date dueDate);

    Date getModifiedDate();

    String getModifiedBy();

    Date getCreatedDate();

    String getCreatedBy();

    IWFProcessContext getProcessContext();
}
