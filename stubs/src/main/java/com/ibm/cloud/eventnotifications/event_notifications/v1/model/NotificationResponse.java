// Stand-in for the cloud event-notification service's send response: the notification id.
package com.ibm.cloud.eventnotifications.event_notifications.v1.model;

public class NotificationResponse {

    private final String notificationId;

    public NotificationResponse(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }
}
