/*
 * A read-only view of a pending notification for one activity instance and resource. It gives the
 * schedule as plain numbers, the recipients, the last send time, the due date and whether it is
 * overdue or due today, and display names for its process and activity.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

public interface IWFActivityNotification {
    Id getId();

    Id getActivityInstanceId();

    Id getResourceId();

    boolean isEnabled();

    int getFirstNotification();

    int getNotificationFrequency();

    boolean isNotifyOnDueDate();

    int getOverdueNotificationFrequency();

    boolean isNotifyAssignees();

    boolean isNotifySubscribers();

    Date getLastNotificationSent();

    Date getDueDate();

    Id getAssigneeId();

    Id getSubscriberId();

    boolean isOverdue();

    boolean isDueToday();

    String getProcessName();

    String getProcessLabel();

    String getActivityName();

    String getActivityLabel();
}
