/*
 * The configurable form of an activity's notification schedule. Unlike the read-only notification
 * view, whose schedule values are plain ints, the first notification and both frequencies here are
 * eval units; enabled, due-date and recipient choices are plain flags.
 */
package com.ibm.openpages.api.workflow;

public interface IWFActivityNotificationDefinition {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    IWFEvalUnit getFirstNotification();

    void setFirstNotification(IWFEvalUnit firstNotification);

    IWFEvalUnit getNotificationFrequency();

    void setNotificationFrequency(IWFEvalUnit notificationFrequency);

    boolean isNotifyOnDueDate();

    void setNotifyOnDueDate(boolean notifyOnDueDate);

    void setOverdueNotificationFrequency(IWFEvalUnit overdueNotificationFrequency);

    IWFEvalUnit getOverdueNotificationFrequency();

    void setNotifyAssignees(boolean notifyAssignees);

    boolean isNotifyAssignees();

    void setNotifySubscribers(boolean notifySubscribers);

    boolean isNotifySubscribers();

}
