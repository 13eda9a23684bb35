// Stand-in for the platform's NotificationCreate (skeleton: members to be written from the callers).
package com.ibm.cloud.eventnotifications.event_notifications.v1.model;

public class NotificationCreate {
}
