/*
 * Serializable wrapper that carries a list of activity notifications as one result.
 */
package com.ibm.openpages.api.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFActivityNotificationList implements Serializable
{
    private static final long serialVersionUID = -492697623938245438L;

    private List<IWFActivityNotification> activityNotifications = new ArrayList<>();

    /**
     * Stores the given list, replacing the empty default; a null argument makes the getter return
     * null.
     */
    public WFActivityNotificationList(List<IWFActivityNotification> notifications)
    {
        activityNotifications = notifications;
    }

    public List<IWFActivityNotification> getActivityNotifications()
    {
        return activityNotifications;
    }
}
